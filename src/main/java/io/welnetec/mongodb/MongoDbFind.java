package io.welnetec.mongodb;

/**
 * Core dependencies for Find methods.
 *
 * @see MongoDbCollection
 * @see MongoDbFilterDependency
 */
public interface MongoDbFind<E> extends MongoDbCollection<E>, MongoDbFilterDependency {
}
