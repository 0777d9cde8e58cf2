/*
 * Contract for a typed collection with an optional client session; hasClientSession reports
 * whether getClientSession holds a session the operation methods should join.
 */
package io.welnetec.mongodb;

import com.mongodb.client.ClientSession;
import com.mongodb.client.MongoCollection;

import io.welnetec.logging.LoggingMethods;

public interface MongoDbCollection<E> extends LoggingMethods {

    ClientSession getClientSession();

    Class<E> getCollectionClass();

    String getCollectionName();

    boolean hasClientSession();

    MongoCollection<E> getMongoCollection();

    void setClientSession(final ClientSession clientSession);

}
