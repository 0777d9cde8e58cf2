/*
 * Starts one in-process MongoDB-protocol server for the class, points the connection variables at
 * it through system properties, and runs every operation of ArticleCollection against it. Each
 * test gets a new collection object over a dropped collection, so no test sees another's articles.
 * A shared flag makes the server refuse commitTransaction, which lets tests check how writes react
 * to a failed commit.
 */
package io.welnetec.mongodb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mongodb.MongoException;
import com.mongodb.client.model.Filters;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.exception.MongoServerError;

import io.netty.channel.Channel;

import io.welnetec.error.NotFoundException;
import io.welnetec.error.NotModifiedException;
import io.welnetec.example.Article;
import io.welnetec.example.ArticleCollection;
import io.welnetec.parameter.PaginationParameters;
import io.welnetec.parameter.SortDirection;
import io.welnetec.parameter.SortParameters;
import io.welnetec.stub.TransactionalMemoryBackend;

import java.util.List;

import org.bson.BsonDocument;
import org.bson.BsonInt32;
import org.bson.Document;
import org.bson.conversions.Bson;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Every operation through a caller's collection class, against the in-process stand-in server.
 */
class MongoDbCollectionTest {

    /**
     * Shared by all tests; created once in startServer and shut down after the last test.
     */
    private static MongoServer server;

    /**
     * Written by the test thread and read on server threads, hence volatile; while true, every
     * commitTransaction fails with a WriteConflict error.
     */
    private static volatile boolean commitFails;

    private ArticleCollection articles;

    @BeforeAll
    static void startServer() {
        // Only commitTransaction is intercepted; every other command, and commits while the flag
        // is off, go on to the transactional backend.
        server = new MongoServer(new TransactionalMemoryBackend() {
            @Override
            public synchronized de.bwaldvogel.mongo.bson.Document handleCommand(final Channel channel, final String databaseName, final String command, final de.bwaldvogel.mongo.bson.Document query) {
                if (commitFails && command.equals("commitTransaction")) {
                    throw new MongoServerError(112, "WriteConflict", "commit refused");
                }
                return super.handleCommand(channel, databaseName, command, query);
            }
        });
        // System properties take precedence over the environment in PrioritizedVariables, so these
        // win over any MONGODB_* variables on the machine; the port is read back from the bound
        // address.
        System.setProperty("MONGODB_HOST", "127.0.0.1");
        System.setProperty("MONGODB_PORT", String.valueOf(server.bind().getPort()));
        System.setProperty("MONGODB_DATABASE", "test");
    }

    @AfterAll
    static void stopServer() {
        server.shutdownNow();
    }

    @BeforeEach
    void emptyCollection() {
        // A new object resets the filter, sort and page to their defaults.
        this.articles = new ArticleCollection();
        // Dropping empties the server-side collection, which outlives any collection object.
        this.articles.getMongoCollection().drop();
    }

    /**
     * createdAt is the title's position: insert("a", "b") stores a at 0 and b at 1, so earlier
     * titles are older.
     */
    private void insert(final String... titles) {
        for (var i = 0; i < titles.length; i++) {
            this.articles.insertItem(new Article(titles[i], i));
        }
    }

    /**
     * Uses whatever filter, sort and page the collection holds at that moment.
     */
    private List<String> titles() {
        return this.articles.findList().stream().map(Article::getTitle).toList();
    }

    @Test
    void connectsFromVariablesAndRefusesOtherProtocols() {
        final var connection = MongoDbDefaultConnection.getInstance();
        assertEquals("test", connection.getMongoDatabase().getName());
        assertEquals(1.0, connection.getMongoDatabase().runCommand(new Document("ping", 1)).get("ok"));
        // Starting a session relies on the backend adding logicalSessionTimeoutMinutes to its
        // hello reply.
        try (var session = connection.startSession()) {
            session.startTransaction();
            assertTrue(session.hasActiveTransaction());
        }

        // A new subclass reads the variables again and must refuse the http protocol; the finally
        // clears it so later tests are unaffected.
        System.setProperty("MONGODB_PROTOCOL", "http");
        try {
            assertThrows(IllegalArgumentException.class, () -> new MongoDbDefaultConnection() {
            });
        } finally {
            System.clearProperty("MONGODB_PROTOCOL");
        }
    }

    @Test
    void collectionRefusesMissingNameOrClass() {
        assertEquals(Article.class, this.articles.getMongoCollection().getDocumentClass());
        // An empty name, a null name and a null class must each fail at construction.
        assertThrows(IllegalArgumentException.class, () -> new MongoDbAbstractCollection<Article>("", Article.class) {
        });
        assertThrows(IllegalArgumentException.class, () -> new MongoDbAbstractCollection<Article>(null, Article.class) {
        });
        assertThrows(IllegalArgumentException.class, () -> new MongoDbAbstractCollection<Article>("articles", null) {
        });
    }

    @Test
    void insertItemStoresTheItemAndRefusesNull() {
        this.insert("first");
        assertEquals(List.of("first"), this.titles());
        assertThrows(IllegalArgumentException.class, () -> this.articles.insertItem(null));
    }

    @Test
    void findItemReturnsTheOnlyMatch() {
        // Two "second" titles make that filter match twice.
        this.insert("first", "second", "second");
        this.articles.setFilter(Filters.eq("title", "first"));
        assertEquals("first", this.articles.findItem().getTitle());

        this.articles.setFilter(Filters.eq("title", "none"));
        assertThrows(NotFoundException.class, this.articles::findItem);
        this.articles.setFilter(Filters.eq("title", "second"));
        // None gives NotFoundException and two give IllegalStateException, so findItem demands
        // exactly one match.
        assertThrows(IllegalStateException.class, this.articles::findItem);
    }

    @Test
    void findListSortsByCreatedAtAndPages() {
        this.insert("a", "b", "c", "d");
        this.articles.setSortParameters(new SortParameters<>(ArticleCollection.Sort.CREATED_AT, SortDirection.DESCENDING));
        // Descending is d, c, b, a; skipping 1 and taking 2 leaves c, b.
        this.articles.setPaginationParameters(new PaginationParameters(1, 2));
        assertEquals(List.of("c", "b"), this.titles());

        this.articles.setSortParameters(new SortParameters<>(ArticleCollection.Sort.CREATED_AT, SortDirection.ASCENDING));
        // The same page ascending: a, b, c, d, skip a, leaving b, c.
        assertEquals(List.of("b", "c"), this.titles());

        this.articles.setPaginationParameters(new PaginationParameters(-1, 2));
        // The bad offset is refused when findList runs, not when the parameters are built.
        assertThrows(IllegalArgumentException.class, this.articles::findList);
    }

    @Test
    void findListWithoutSortOrPageGivesTheFirstTwenty() {
        // Implements the list operation without the sort or pagination dependency, so the defaults
        // apply.
        class Unpaged extends MongoDbAbstractCollection<Article> implements MongoDbFindList<Article> {
            Unpaged() {
                super("articles", Article.class);
            }

            @Override
            public Bson getMongoDbFilter() {
                return new Document();
            }
        }
        // Twenty-one null titles with createdAt 0 to 20; only 20 come back, showing the default
        // limit.
        this.insert(new String[21]);
        assertEquals(20, new Unpaged().findList().size());
    }

    @Test
    void countAndExists() {
        assertFalse(this.articles.exists());
        this.insert("a", "b");
        assertEquals(2L, this.articles.count());
        assertTrue(this.articles.exists());
    }

    @Test
    void updateItemReplacesTheOnlyMatch() {
        final var article = new Article("draft", 1);
        this.articles.insertItem(article);
        this.articles.setFilter(Filters.eq("_id", article.getId()));
        article.setTitle("final");
        this.articles.updateItem(article);
        assertEquals("final", this.articles.findItem().getTitle());

        // An identical replacement matches but changes nothing, which must raise
        // NotModifiedException.
        assertThrows(NotModifiedException.class, () -> this.articles.updateItem(article));
        this.articles.setFilter(Filters.eq("title", "none"));
        assertThrows(NotFoundException.class, () -> this.articles.updateItem(article));
    }

    @Test
    void deleteItemRemovesTheOnlyMatch() {
        this.insert("a", "b");
        this.articles.setFilter(Filters.eq("title", "a"));
        this.articles.deleteItem();
        // The second delete of "a" finds nothing to remove.
        assertThrows(NotFoundException.class, this.articles::deleteItem);
        this.articles.setFilter(new Document());
        assertEquals(List.of("b"), this.titles());
    }

    @Test
    void failedCommitOfItsOwnTransactionIsThrown() {
        final var article = new Article("first", 1);
        this.articles.insertItem(article);
        this.articles.setFilter(Filters.eq("_id", article.getId()));
        article.setTitle("second");
        // From here every commit fails; the finally resets the flag so later tests can commit.
        commitFails = true;
        try {
            // Without a caller session, each write is expected to surface the failed commit of its
            // own transaction as a MongoException.
            assertThrows(MongoException.class, () -> this.articles.insertItem(new Article("third", 3)));
            assertThrows(MongoException.class, () -> this.articles.updateItem(article));
            assertThrows(MongoException.class, this.articles::deleteItem);
        } finally {
            commitFails = false;
        }
    }

    @Test
    void writesJoinTheCallersTransactionAndLeaveItOpen() {
        this.insert("kept", "deleted");
        final var session = MongoDbDefaultConnection.getInstance().startSession();
        session.startTransaction();
        // The caller owns this session and its transaction; the writes below are expected to join
        // it.
        this.articles.setClientSession(session);

        final var article = new Article("inserted", 2);
        this.articles.insertItem(article);
        this.articles.setFilter(Filters.eq("_id", article.getId()));
        article.setTitle("replaced");
        this.articles.updateItem(article);
        this.articles.setFilter(Filters.eq("title", "deleted"));
        this.articles.deleteItem();

        // Still open after three writes, so the collection neither committed nor ended the
        // caller's transaction.
        assertTrue(session.hasActiveTransaction());
        session.commitTransaction();
        session.close();
        // Cleared before reading, so the read runs outside the now closed session.
        this.articles.setClientSession(null);
        this.articles.setFilter(new Document());
        // "inserted" became "replaced", "deleted" is gone and "kept" is untouched.
        assertEquals(List.of("kept", "replaced"), this.titles());
    }

    @Test
    void sessionWithoutTransactionIsRefusedAndFailureAbortsTheCallersTransaction() {
        this.articles.setClientSession(MongoDbDefaultConnection.getInstance().startSession());
        // A session without an active transaction is refused before any write.
        assertThrows(IllegalStateException.class, () -> this.articles.insertItem(new Article("refused", 1)));

        final var session = MongoDbDefaultConnection.getInstance().startSession();
        session.startTransaction();
        this.articles.setClientSession(session);
        this.articles.insertItem(new Article("undone", 1));
        this.articles.setFilter(Filters.eq("title", "none"));
        // The failed delete must abort the caller's transaction, and on abort the backend removes
        // the insert it recorded.
        assertThrows(NotFoundException.class, this.articles::deleteItem);

        assertFalse(session.hasActiveTransaction());
        this.articles.setClientSession(null);
        // No article remains, showing the earlier insert was rolled back.
        assertFalse(this.articles.exists());
    }

    @Test
    void sortedInterfaceSortsByCamelCaseField() {
        // MongoDbSorted is built from a lambda, so its one abstract method returns the sort
        // parameters.
        final MongoDbSorted<ArticleCollection.Sort> ascending = () -> new SortParameters<>(ArticleCollection.Sort.CREATED_AT, SortDirection.ASCENDING);
        final MongoDbSorted<ArticleCollection.Sort> descending = () -> new SortParameters<>(ArticleCollection.Sort.CREATED_AT, SortDirection.DESCENDING);
        // CREATED_AT becomes createdAt; ascending maps to 1 and descending to -1.
        assertEquals(new BsonDocument("createdAt", new BsonInt32(1)), ascending.getSort().toBsonDocument());
        assertEquals(new BsonDocument("createdAt", new BsonInt32(-1)), descending.getSort().toBsonDocument());
    }
}
