package com.pelrario.virtualpets.service;

/**
 * Intent actions understood by the pet services. ACTION_START and START name the same action.
 */
public class ServiceActions {
    public static final String ACTION_START = "com.pelrario.virtualpets.service.action.start";
    /**
     * Holds the same string, so equals checks against either constant match the same intents.
     */
    public static final String START = ACTION_START;
    public static final String STOP = "com.pelrario.virtualpets.service.action.stop";
}
