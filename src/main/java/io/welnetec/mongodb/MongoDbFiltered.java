/*
 * Lets a type supply a BSON filter for MongoDB queries.
 */
package io.welnetec.mongodb;

import org.bson.conversions.Bson;

public interface MongoDbFiltered {

	public Bson getFilter();
}
