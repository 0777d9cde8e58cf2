/*
 * Holds a noun, name and string from the static factory and checks them when validate runs; a
 * string of blanks passes.
 */
package io.welnetec.validator;

/**
 * Refuses a null or empty string with an IllegalArgumentException that names it.
 */
public final class StringValidator {

    private final Nouns noun;
    private final String name;
    private final String value;

    private StringValidator(final Nouns noun, final String name, final String value) {
        this.noun = noun;
        this.name = name;
        this.value = value;
    }

    public static StringValidator the(final Nouns noun, final String name, final String value) {
        return new StringValidator(noun, name, value);
    }

    public void validate() {
        if (this.value == null || this.value.isEmpty()) {
            // For ARGUMENT and "title" this reads: The argument title is null or empty.
            throw new IllegalArgumentException("The " + this.noun.name().toLowerCase() + " " + this.name + " is null or empty.");
        }
    }
}
