/*
 * Lists four pet kinds, and parse maps a stored name back to one.
 */
package com.pelrario.virtualpets.settings;

public enum PetType {
    CAT, DOG, SNAKE, FISH;

    public static PetType parse(String pet) {
        try {
            return PetType.valueOf(pet);
        } catch (Exception x) {
            // Any failure, including null or a wrong-case name like "dog", yields CAT.
            return PetType.CAT;
        }
    }
}
