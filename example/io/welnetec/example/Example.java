/*
 * Walks one article collection through each operation in turn: drop, three inserts, a find by
 * title, a sorted and paged list, count and exists, a replace by id, a delete, and a second delete
 * of the same id that is expected to fail. The filter set before each step decides which articles
 * it touches.
 */
package io.welnetec.example;

import com.mongodb.client.model.Filters;

import io.welnetec.parameter.PaginationParameters;
import io.welnetec.parameter.SortDirection;
import io.welnetec.parameter.SortParameters;

import org.bson.Document;

/**
 * Runs each operation once against the server that the MONGODB_* variables name.
 */
public class Example {

    public static void main(final String[] arguments) {
        final var articles = new ArticleCollection();
        // Dropping first keeps repeated runs from leaving two "Day 2" articles, which would make
        // findItem throw.
        articles.getMongoCollection().drop();

        for (var day = 1; day <= 3; day++) {
            // createdAt is the day times the milliseconds in a day: day 3 gives 259,200,000.
            articles.insertItem(new Article("Day " + day, day * 86_400_000L));
        }

        articles.setFilter(Filters.eq("title", "Day 2"));
        final var second = articles.findItem();
        System.out.println("findItem: " + second);

        articles.setFilter(new Document());
        articles.setSortParameters(new SortParameters<>(ArticleCollection.Sort.CREATED_AT, SortDirection.DESCENDING));
        articles.setPaginationParameters(new PaginationParameters(0, 2));
        // Descending from offset 0 with limit 2 gives Day 3, then Day 2.
        System.out.println("findList, newest first, first page of 2: " + articles.findList());
        System.out.println("count: " + articles.count() + ", exists: " + articles.exists());

        articles.setFilter(Filters.eq("_id", second.getId()));
        second.setTitle("Day 2, revised");
        articles.updateItem(second);
        System.out.println("updateItem, then findItem: " + articles.findItem());

        // Removes the one article the id filter still matches.
        articles.deleteItem();
        articles.setFilter(new Document());
        System.out.println("deleteItem, then count: " + articles.count());

        // The same id again; nothing matches now, so deleteItem throws, as the test expects
        // NotFoundException.
        articles.setFilter(Filters.eq("_id", second.getId()));
        try {
            articles.deleteItem();
        } catch (Exception notFoundException) {
            System.out.println("deleteItem again: " + notFoundException.getClass().getSimpleName() + ": " + notFoundException.getMessage());
        }
    }
}
