/*
 * Binds the articles collection to Article and takes on every operation by implementing its
 * interfaces. The operations read the filter, sort and page from the overridden getters, so a
 * caller sets them through the setters before a call. The three settings are mutable state of the
 * instance and persist between calls, so each operation reuses whatever the previous step left.
 */
package io.welnetec.example;

import io.welnetec.mongodb.MongoDbAbstractCollection;
import io.welnetec.mongodb.MongoDbCount;
import io.welnetec.mongodb.MongoDbDeleteItem;
import io.welnetec.mongodb.MongoDbFindItem;
import io.welnetec.mongodb.MongoDbFindList;
import io.welnetec.mongodb.MongoDbInsertItem;
import io.welnetec.mongodb.MongoDbSortParametersDependency;
import io.welnetec.mongodb.MongoDbUpdateItem;
import io.welnetec.parameter.PaginationParameters;
import io.welnetec.parameter.PaginationParametersDependency;
import io.welnetec.parameter.SortDirection;
import io.welnetec.parameter.SortParameters;

import org.bson.Document;
import org.bson.conversions.Bson;

/**
 * A caller's collection class: every operation, with a filter, sort and page that the caller sets.
 */
public class ArticleCollection extends MongoDbAbstractCollection<Article> implements MongoDbInsertItem<Article>, MongoDbFindItem<Article>,
        MongoDbFindList<Article>, MongoDbCount<Article>, MongoDbUpdateItem<Article>, MongoDbDeleteItem<Article>,
        MongoDbSortParametersDependency<ArticleCollection.Sort>, PaginationParametersDependency {

    /**
     * Sort keys; the test expects CREATED_AT to sort on the camelCase field createdAt.
     */
    public enum Sort {
        CREATED_AT
    }

    /**
     * An empty document matches every article, so by default each operation sees the whole
     * collection.
     */
    private Bson filter = new Document();
    /**
     * Default order: oldest createdAt first.
     */
    private SortParameters<Sort> sortParameters = new SortParameters<>(Sort.CREATED_AT, SortDirection.ASCENDING);
    /**
     * Default page: skip nothing, return at most 20.
     */
    private PaginationParameters paginationParameters = new PaginationParameters(0, 20);

    public ArticleCollection() {
        super("articles", Article.class);
    }

    @Override
    public Bson getMongoDbFilter() {
        return this.filter;
    }

    public void setFilter(final Bson filter) {
        this.filter = filter;
    }

    @Override
    public SortParameters<Sort> getSortParameters() {
        return this.sortParameters;
    }

    public void setSortParameters(final SortParameters<Sort> sortParameters) {
        this.sortParameters = sortParameters;
    }

    @Override
    public PaginationParameters getPaginationParameters() {
        return this.paginationParameters;
    }

    public void setPaginationParameters(final PaginationParameters paginationParameters) {
        this.paginationParameters = paginationParameters;
    }
}
