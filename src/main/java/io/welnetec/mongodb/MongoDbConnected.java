/*
 * Gives implementers a connection from MongoDbDefaultConnection.getInstance() unless they override
 * it.
 */
package io.welnetec.mongodb;

public interface MongoDbConnected {

	default MongoDbConnection getMongoDbConnection() {
		return MongoDbDefaultConnection.getInstance();
		
	}
	
}
