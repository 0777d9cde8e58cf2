/*
 * Deletes the single document matching the filter inside a transaction. Without a caller session
 * it opens its own session and transaction, commits on success and closes the session. With a
 * caller session it requires an active transaction and, on success, leaves committing and closing
 * to the caller. On any failure it aborts the active transaction, closes the session (even a
 * caller's) and rethrows.
 */
package io.welnetec.mongodb;

import com.mongodb.MongoException;
import com.mongodb.client.ClientSession;

import io.welnetec.error.NotFoundException;
import io.welnetec.sentence.Nouns;
import io.welnetec.sentence.Sentence;
import io.welnetec.sentence.Superlatives;

import lombok.SneakyThrows;

/**
 * Deletes exactly one document matching the filter.
 *
 * @see MongoDbCollection
 * @see MongoDbConnectionDependency
 * @see MongoDbFilterDependency
 */
public interface MongoDbDeleteItem<E> extends MongoDbCollection<E>, MongoDbConnectionDependency, MongoDbFilterDependency {

    /**
     * SneakyThrows lets checked exceptions collected in toThrow, such as NotFoundException, be
     * rethrown without a throws clause.
     */
    @SneakyThrows
    default void deleteItem() {
        this.logInterfaceMethod(MongoDbDeleteItem.class, "deleteItem()");

        final var filter = this.getMongoDbFilter();

        // Captured once so the finally block knows whether this method owns the session it commits
        // and closes.
        final var handSessionToMethod = this.hasClientSession();

        ClientSession clientSession = null;
        Exception toThrow = null;

        try {
            if (!handSessionToMethod) {
                clientSession = this.getMongoDbConnection().startSession();
                clientSession.startTransaction();
            } else {
                clientSession = this.getClientSession();
                if (!clientSession.hasActiveTransaction()) {
                    // Recorded rather than thrown, so the finally block still runs its
                    // abort-and-close cleanup on the caller's session.
                    toThrow = new IllegalStateException(Sentence.the(Nouns.OBJECT, "clientSession").isNot(Superlatives.TRANSACTIONAL).period());
                }
            }

            if (toThrow == null) {
                final var deleteResult = this.getMongoCollection().deleteOne(clientSession, filter);
                if (!deleteResult.wasAcknowledged()) {
                    toThrow = new IllegalStateException(Sentence.the(Nouns.OBJECT, "deleteResult").wasNot(Superlatives.ACKNOWLEDGED).period());
                } else {
                    // Zero deletions means nothing matched the filter. This is reported as not
                    // found, and the transaction is then aborted.
                    if (deleteResult.getDeletedCount() == 0L) {
                        toThrow = new NotFoundException(this.getCollectionClass());
                    } else if (deleteResult.getDeletedCount() > 1L) {
                        toThrow = new IllegalStateException(Sentence.the(Nouns.OBJECT, "deletedResult").contains(Superlatives.TOO_MANY_ELEMENTS).period());
                    }
                }
            }
        } catch (MongoException mongoException) {
            toThrow = mongoException;
        } finally {
            if (clientSession != null) {
                if (toThrow != null) {
                    try {
                        if (clientSession.hasActiveTransaction()) {
                            clientSession.abortTransaction();
                        }
                    } catch (MongoException mongoException) {
                        // Suppress failure to rollback active transaction.
                    }
                } else if (!handSessionToMethod) {
                    // Commits only on success and only for a self-owned session; a commit failure
                    // becomes the thrown exception, and the session is still closed below.
                    try {
                        clientSession.commitTransaction();
                    } catch (MongoException mongoException) {
                        toThrow = mongoException;
                    }
                }
                // The session is closed after any failure or when this method owns it; a caller's
                // session stays open after success.
                if (toThrow != null || !handSessionToMethod) {
                    try {
                        clientSession.close();
                    } catch (MongoException mongoException) {
                        // Suppress failure to close session.
                    }
                }
            }
        }

        if (toThrow != null) {
            throw toThrow;
        }
    }
}
