package io.welnetec.logging;

import org.slf4j.Logger;

/**
 * Traces method calls at debug level through the implementer's own logger.
 */
public interface LoggingMethods {

    Logger getLogger();

    default void logClassMethod(final String method) {
        this.getLogger().debug("{}.{}", this.getClass().getSimpleName(), method);
    }

    default void logInterfaceMethod(final Class<?> declaringInterface, final String method) {
        this.getLogger().debug("{}.{}", declaringInterface.getSimpleName(), method);
    }

}
