package io.welnetec.sentence;

/**
 * The subject of a sentence.
 */
public enum Nouns {
    OBJECT,
    VARIABLE
}
