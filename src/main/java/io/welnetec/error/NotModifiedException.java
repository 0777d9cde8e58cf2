package io.welnetec.error;

/**
 * The matched document of the collection class already equalled the replacement.
 */
public class NotModifiedException extends Exception {

    public NotModifiedException(final Class<?> collectionClass) {
        super("The " + collectionClass.getSimpleName() + " was not modified.");
    }
}
