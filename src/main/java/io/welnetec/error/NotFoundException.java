package io.welnetec.error;

/**
 * No document of the collection class matched.
 */
public class NotFoundException extends Exception {

    public NotFoundException(final Class<?> collectionClass) {
        super("No " + collectionClass.getSimpleName() + " was found.");
    }
}
