/*
 * Holds a noun, name and value from the static factory and checks them only when validate is
 * called.
 */
package io.welnetec.validator;

/**
 * Refuses a null value with an IllegalArgumentException that names it.
 */
public final class ObjectValidator {

    private final Nouns noun;
    private final String name;
    private final Object value;

    private ObjectValidator(final Nouns noun, final String name, final Object value) {
        this.noun = noun;
        this.name = name;
        this.value = value;
    }

    public static ObjectValidator the(final Nouns noun, final String name, final Object value) {
        return new ObjectValidator(noun, name, value);
    }

    public void validate() {
        if (this.value == null) {
            // For PROPERTY and "sortDirection" this reads: The property sortDirection is null.
            throw new IllegalArgumentException("The " + this.noun.name().toLowerCase() + " " + this.name + " is null.");
        }
    }
}
