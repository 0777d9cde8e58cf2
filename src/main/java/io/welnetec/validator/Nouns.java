package io.welnetec.validator;

/**
 * What a validated value is to its caller.
 */
public enum Nouns {
    ARGUMENT,
    PROPERTY
}
