/*
 * Supplies the connection, which by default is the shared singleton default connection.
 */
package io.welnetec.mongodb;

public interface MongoDbConnectionDependency {

    default MongoDbConnection getMongoDbConnection() {
        return MongoDbDefaultConnection.getInstance();
    }

}
