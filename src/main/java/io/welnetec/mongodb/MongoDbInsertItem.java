/*
 * Inserts one document inside a transaction. Without a caller session it starts its own session
 * and transaction, commits after an acknowledged insert and closes the session. With a caller
 * session it requires an active transaction and, on success, leaves commit and close to the
 * caller. Any failure, including an unacknowledged write, aborts the active transaction, closes
 * the session and is rethrown.
 */
package io.welnetec.mongodb;

import com.mongodb.MongoException;
import com.mongodb.client.ClientSession;

import io.welnetec.sentence.Sentence;
import io.welnetec.sentence.Superlatives;
import io.welnetec.validator.Nouns;
import io.welnetec.validator.ObjectValidator;

/**
 * Inserts one document, in its own transaction unless a transactional session was set.
 */
public interface MongoDbInsertItem<E> extends MongoDbCollection<E>, MongoDbConnectionDependency {

    default void insertItem(final E item) {
        this.logInterfaceMethod(MongoDbInsertItem.class, "insertItem(...)");

        // A null item is rejected before any session is opened.
        ObjectValidator.the(Nouns.ARGUMENT, "item", item).validate();

        // Fixed once, so the finally block knows whether this method owns the session.
        final var handSessionToMethod = this.hasClientSession();

        ClientSession clientSession = null;
        RuntimeException toThrow = null;

        try {
            if (!handSessionToMethod) {
                clientSession = this.getMongoDbConnection().startSession();
                clientSession.startTransaction();
            } else {
                clientSession = this.getClientSession();
                if (!clientSession.hasActiveTransaction()) {
                    // Deferred to the finally block, so a caller's session without a transaction
                    // is closed before the exception propagates.
                    toThrow = new IllegalStateException(Sentence.the(io.welnetec.sentence.Nouns.OBJECT, "clientSession").isNot(Superlatives.TRANSACTIONAL).period());
                }
            }

            if (toThrow == null) {
                final var insertOneResult = this.getMongoCollection().insertOne(clientSession, item);
                // An unacknowledged write cannot confirm the insert, so it is treated as a failure
                // and rolled back.
                if (!insertOneResult.wasAcknowledged()) {
                    toThrow = new IllegalStateException(Sentence.the(io.welnetec.sentence.Nouns.OBJECT, "insertOneResult").wasNot(Superlatives.ACKNOWLEDGED).period());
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
                    // Commits only for a self-owned session after success; a commit failure
                    // replaces success with that exception, and the session is still closed below.
                    try {
                        clientSession.commitTransaction();
                    } catch (MongoException mongoException) {
                        toThrow = mongoException;
                    }
                }
                // Closes after a failure or when this method owns the session; a caller's session
                // stays open after success for its own commit.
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
