package io.welnetec.sentence;

/**
 * What a sentence says its subject is, was or contains; the constant name in lower case, with
 * spaces for underscores.
 */
public enum Superlatives {
    VALID,
    TRANSACTIONAL,
    ACKNOWLEDGED,
    TOO_MANY_ELEMENTS
}
