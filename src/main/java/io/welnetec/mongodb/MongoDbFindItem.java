/*
 * Returns the one document matching the filter, optionally read in the caller's session.
 * Parameters are validated first, then every match is read into a list so that zero and several
 * matches can be told apart. Zero raises NotFoundException, and two or more raise
 * IllegalStateException. On either of those errors or a MongoDB failure, an active transaction on
 * the caller's session is aborted and the session is closed before the exception is rethrown.
 */
package io.welnetec.mongodb;

import com.mongodb.MongoException;
import com.mongodb.client.ClientSession;
import com.mongodb.client.FindIterable;

import io.welnetec.error.NotFoundException;
import io.welnetec.parameter.ParametersDependency;
import io.welnetec.sentence.Nouns;
import io.welnetec.sentence.Sentence;
import io.welnetec.sentence.Superlatives;

import java.util.ArrayList;

import lombok.SneakyThrows;

/**
 * Finds exactly one document matching the filter.
 *
 * @see MongoDbFind
 * @see MongoDbFilterDependency
 */
public interface MongoDbFindItem<E> extends MongoDbFind<E> {

    @SneakyThrows
    default E findItem() {
        this.logInterfaceMethod(MongoDbFindItem.class, "findItem()");

        if (this instanceof ParametersDependency) {
            ((ParametersDependency) this).getParameters().validate();
        }

        final var filter = this.getMongoDbFilter();

        ClientSession clientSession = null;
        Exception toThrow = null;
        // All matches are collected, not just the first two, so a broad filter reads its whole
        // result set.
        final var list = new ArrayList<E>();

        try {
            final FindIterable<E> mongoIterable;
            if (this.hasClientSession()) {
                clientSession = this.getClientSession();
                mongoIterable = this.getMongoCollection().find(clientSession, filter, this.getCollectionClass());
            } else {
                mongoIterable = this.getMongoCollection().find(filter, this.getCollectionClass());
            }
            final var mongoCursor = mongoIterable.iterator();
            while (mongoCursor.hasNext()) {
                list.add(mongoCursor.next());
            }

            // Three matches, for example, raise IllegalStateException rather than returning the
            // first one.
            if (list.isEmpty()) {
                toThrow = new NotFoundException(this.getCollectionClass());
            } else if (list.size() > 1) {
                toThrow = new IllegalStateException(Sentence.the(Nouns.OBJECT, "list").contains(Superlatives.TOO_MANY_ELEMENTS).period());
            }
        } catch (MongoException mongoException) {
            toThrow = mongoException;
        } finally {
            // Unlike count, a not-found or duplicate result also triggers this cleanup, because
            // toThrow is set for those too.
            if (toThrow != null && clientSession != null) {
                try {
                    if (clientSession.hasActiveTransaction()) {
                        clientSession.abortTransaction();
                    }
                } catch (MongoException mongoException) {
                    // Suppress failure to abort open transaction.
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
        // Reached only when the list holds exactly one element.
        return list.get(0);
    }
}
