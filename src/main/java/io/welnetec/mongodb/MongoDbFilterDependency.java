package io.welnetec.mongodb;

import org.bson.conversions.Bson;

/**
 * Provides the filter used by methods such as MongoDbFindItem or MongoDbFindList.
 */
public interface MongoDbFilterDependency {

    /**
     * Read once per operation, before the session is opened or the query runs.
     */
    Bson getMongoDbFilter();

}
