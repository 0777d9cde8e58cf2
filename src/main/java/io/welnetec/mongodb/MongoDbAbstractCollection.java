/*
 * Binds one typed MongoDB collection to a document class and holds an optional client session that
 * the operation interfaces read. The constructor validates both arguments, then looks up the
 * collection through the connection dependency, so the configured database must be resolvable when
 * the object is built. The session starts as null and stays null until setClientSession is called.
 * hasClientSession then tells the count, find, insert and delete methods whether to run inside the
 * caller's session.
 */
package io.welnetec.mongodb;

import com.mongodb.client.ClientSession;
import com.mongodb.client.MongoCollection;

import io.welnetec.validator.Nouns;
import io.welnetec.validator.ObjectValidator;
import io.welnetec.validator.StringValidator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class MongoDbAbstractCollection<E> implements MongoDbCollection<E>, MongoDbConnectionDependency {

    private final Logger logger = LoggerFactory.getLogger(this.getClass());

    private final MongoCollection<E> mongoCollection;

    /**
     * Null means operations run without a caller session: reads go session-less, and inserts and
     * deletes open their own session and transaction.
     */
    private ClientSession clientSession = null;

    private final String collectionName;
    private final Class<E> collectionClass;

    protected MongoDbAbstractCollection(final String collectionName, final Class<E> collectionClass) {
        StringValidator.the(Nouns.ARGUMENT, "collectionName", collectionName).validate();
        ObjectValidator.the(Nouns.ARGUMENT, "collectionClass", collectionClass).validate();
        this.collectionName = collectionName;
        this.collectionClass = collectionClass;
        final var mongoDatabase = this.getMongoDbConnection().getMongoDatabase();
        // The collection is typed with collectionClass, so documents are decoded into E through
        // the connection's codec registry.
        this.mongoCollection = mongoDatabase.getCollection(this.collectionName, this.collectionClass);
    }

    @Override
    public final ClientSession getClientSession() {
        return this.clientSession;
    }

    @Override
    public final Class<E> getCollectionClass() {
        return this.collectionClass;
    }

    @Override
    public final String getCollectionName() {
        return this.collectionName;
    }

    public final Logger getLogger() {
        return this.logger;
    }

    @Override
    public final MongoCollection<E> getMongoCollection() {
        return this.mongoCollection;
    }

    @Override
    public final boolean hasClientSession() {
        return this.clientSession != null;
    }

    @Override
    public final void setClientSession(final ClientSession clientSession) {
        // Passing null clears the session, so later operations fall back to their session-less or
        // self-managed-transaction path.
        this.clientSession = clientSession;
    }
}
