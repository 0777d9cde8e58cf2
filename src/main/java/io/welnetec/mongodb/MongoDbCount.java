/*
 * Counts the documents matching the filter, optionally inside the caller's session. count returns
 * the number and exists reports whether it is above zero. Both go through one private helper that
 * validates parameters and counts. On a MongoDB failure the helper aborts any active transaction
 * and closes the session before rethrowing.
 */
package io.welnetec.mongodb;

import com.mongodb.MongoException;
import com.mongodb.client.ClientSession;

import io.welnetec.parameter.ParametersDependency;

/**
 * Counts the documents matching the filter.
 *
 * @see MongoDbFind
 * @see MongoDbFilterDependency
 */
public interface MongoDbCount<E> extends MongoDbFind<E> {

    /**
     * When the implementer also supplies parameters, they are validated first, so invalid input
     * fails before any server round trip.
     */
    private long getCount() {
        if (this instanceof ParametersDependency) {
            ((ParametersDependency) this).getParameters().validate();
        }

        final var filter = this.getMongoDbFilter();

        ClientSession clientSession = null;
        RuntimeException toThrow = null;
        // The -1 is never returned: every path either assigns a real count or sets toThrow, which
        // is thrown below.
        var count = -1L;

        try {
            if (this.hasClientSession()) {
                clientSession = this.getClientSession();
                count = this.getMongoCollection().countDocuments(clientSession, filter);
            } else {
                count = this.getMongoCollection().countDocuments(filter);
            }
        } catch (MongoException mongoException) {
            toThrow = mongoException;
        } finally {
            // Cleanup runs only after a MongoException with a caller session; a successful count
            // leaves that session and its transaction open for the caller.
            if (toThrow != null && clientSession != null) {
                try {
                    if (clientSession.hasActiveTransaction()) {
                        clientSession.abortTransaction();
                    }
                } catch (MongoException mongoException) {
                    // Suppress failure to abort active transaction.
                }
                try {
                    clientSession.close();
                } catch (MongoException mongoException) {
                    // Suppress failure to close session.
                }
            }
        }

        if (toThrow != null) {
            throw toThrow;
        }

        return count;
    }

    default long count() {
        this.logInterfaceMethod(MongoDbCount.class, "count()");

        return this.getCount();
    }

    default boolean exists() {
        this.logInterfaceMethod(MongoDbCount.class, "exists()");

        // A count of 3 gives true and 0 gives false; the full count is still computed rather than
        // stopping at the first match.
        return this.getCount() > 0L;
    }
}
