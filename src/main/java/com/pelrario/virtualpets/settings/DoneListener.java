/*
 * Declares a single callback, onDone, taking no arguments and returning nothing.
 */
package com.pelrario.virtualpets.settings;

public interface DoneListener {
    public void onDone();
}
