/*
 * Contract for getting the database and opening new client sessions; the nested Variable names are
 * the settings the default connection reads to build its connection string.
 */
package io.welnetec.mongodb;

import com.mongodb.client.ClientSession;
import com.mongodb.client.MongoDatabase;

import io.welnetec.logging.LoggingMethods;

public interface MongoDbConnection extends LoggingMethods {

    MongoDatabase getMongoDatabase();

    ClientSession startSession();

    enum Variable {
        MONGODB_PROTOCOL,
        MONGODB_HOST,
        MONGODB_PORT,
        MONGODB_DATABASE,
        MONGODB_USERNAME,
        MONGODB_PASSWORD
    }

}
