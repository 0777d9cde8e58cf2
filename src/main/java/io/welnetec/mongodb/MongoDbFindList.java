/*
 * Returns a sorted page of documents matching the filter, optionally read in the caller's session.
 * The parameter, sort and pagination objects are each validated when the implementer supplies
 * them. The filter, sort and page bounds are then applied to one find, and its results are copied
 * into a list. A MongoDB failure aborts any active transaction on the caller's session and closes
 * it before rethrowing; no match gives an empty list, not an exception.
 */
package io.welnetec.mongodb;

import com.mongodb.MongoException;
import com.mongodb.client.ClientSession;
import com.mongodb.client.FindIterable;

import io.welnetec.parameter.PaginationParametersDependency;
import io.welnetec.parameter.ParametersDependency;

import java.util.ArrayList;
import java.util.List;

import org.bson.BsonDocument;
import org.bson.BsonInt32;
import org.bson.conversions.Bson;

/**
 * Finds a sorted page of documents matching the filter.
 *
 * @see MongoDbFind
 * @see MongoDbFilterDependency
 * @see ParametersDependency
 */
public interface MongoDbFindList<E> extends MongoDbFind<E> {

    default List<E> findList() {
        this.logInterfaceMethod(MongoDbFindList.class, "findList()");

        if (this instanceof ParametersDependency) {
            ((ParametersDependency) this).getParameters().validate();
        }

        // All validation finishes before the filter, sort or pagination values are read, so
        // invalid input fails without querying.
        if (this instanceof MongoDbSortParametersDependency) {
            ((MongoDbSortParametersDependency) this).getSortParameters().validate();
        }

        if (this instanceof PaginationParametersDependency) {
            ((PaginationParametersDependency) this).getPaginationParameters().validate();
        }

        final var filter = this.getMongoDbFilter();

        final Bson sort;
        if (this instanceof MongoDbSortParametersDependency) {
            sort = ((MongoDbSortParametersDependency) this).getMongoDbSort();
        } else {
            // Without sort parameters, results are ordered ascending on the "id" field, so paging
            // follows a fixed order on that field.
            sort = new BsonDocument("id", new BsonInt32(1));
        }

        final int skip, limit;
        // The offset becomes the number of skipped documents: offset 40 with limit 20 returns
        // matches 41 to 60 of the sorted results.
        if (this instanceof PaginationParametersDependency) {
            skip = ((PaginationParametersDependency) this).getPaginationParameters().getOffset();
            limit = ((PaginationParametersDependency) this).getPaginationParameters().getLimit();
        } else {
            // Without pagination, the first 20 matches in sort order are returned.
            skip = 0;
            limit = 20;
        }

        ClientSession clientSession = null;
        RuntimeException toThrow = null;
        final var list = new ArrayList<E>();

        try {
            final FindIterable<E> mongoIterable;
            if (this.hasClientSession()) {
                clientSession = this.getClientSession();
                // The server applies the sort before skip and limit, so the page is cut from the
                // fully sorted result.
                mongoIterable = this.getMongoCollection().find(clientSession, filter, this.getCollectionClass()).sort(sort).skip(skip).limit(limit);
            } else {
                mongoIterable = this.getMongoCollection().find(filter, this.getCollectionClass()).sort(sort).skip(skip).limit(limit);
            }

            final var mongoCursor = mongoIterable.iterator();
            while (mongoCursor.hasNext()) {
                list.add(mongoCursor.next());
            }
        } catch (MongoException mongoException) {
            toThrow = mongoException;

        } finally {
            // Success leaves a caller's session and its transaction untouched.
            if (toThrow != null && clientSession != null) {
                try {
                    if (clientSession.hasActiveTransaction()) {
                        clientSession.abortTransaction();
                    }
                } catch (MongoException mongoException) {
                    // Suppress failure to abort active transaction.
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
        return list;
    }
}
