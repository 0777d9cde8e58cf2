package io.welnetec.stub;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import de.bwaldvogel.mongo.bson.Document;
import de.bwaldvogel.mongo.bson.ObjectId;

import io.netty.channel.Channel;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A stand-in for a MongoDB server, for tests and the example only: the in-memory server of
 * mongo-java-server, plus logical sessions and transactions. Writes take effect at once, with no
 * isolation between transactions; commitTransaction keeps them and abortTransaction undoes them
 * (inserted documents removed, replaced and deleted ones put back).
 */
public class TransactionalMemoryBackend extends MemoryBackend {

    /**
     * Per session (lsid), the undo steps of its open transaction, newest first.
     */
    private final Map<Object, Deque<Document>> undoSteps = new HashMap<>();

    @Override
    public synchronized Document handleCommand(final Channel channel, final String databaseName, final String command, final Document query) {
        final var session = query.get("lsid");
        switch (command) {
            case "commitTransaction", "endSessions" -> {
                this.undoSteps.remove(session);
                return new Document("ok", 1.0);
            }
            case "abortTransaction" -> {
                final var steps = this.undoSteps.remove(session);
                if (steps != null) {
                    steps.forEach(step -> super.handleCommand(channel, (String) step.get("$db"), step.keySet().iterator().next(), step));
                }
                return new Document("ok", 1.0);
            }
            default -> {
            }
        }
        if (Boolean.TRUE.equals(query.get("startTransaction"))) {
            this.undoSteps.put(session, new ArrayDeque<>());
        }
        final var steps = Boolean.FALSE.equals(query.get("autocommit")) ? this.undoSteps.get(session) : null;
        if (steps != null) {
            this.recordUndo(channel, databaseName, command, query, steps);
        }
        final var reply = super.handleCommand(channel, databaseName, command, query);
        if (command.equalsIgnoreCase("hello") || command.equalsIgnoreCase("isMaster")) {
            reply.append("logicalSessionTimeoutMinutes", 30);
        }
        return reply;
    }

    /**
     * Before a write in a transaction: an insert is undone by deleting its documents, a replace or
     * delete by putting back every document its filter matches now.
     */
    @SuppressWarnings("unchecked")
    private void recordUndo(final Channel channel, final String databaseName, final String command, final Document query, final Deque<Document> steps) {
        final var collection = query.get(command);
        switch (command) {
            case "insert" -> {
                for (final var document : (List<Document>) query.get("documents")) {
                    document.putIfAbsent("_id", new ObjectId());
                    final var delete = new Document("q", new Document("_id", document.get("_id"))).append("limit", 1);
                    steps.push(new Document("delete", collection).append("deletes", List.of(delete)).append("$db", databaseName));
                }
            }
            case "update", "delete" -> {
                for (final var change : (List<Document>) query.get(command + "s")) {
                    final var find = new Document("find", collection).append("filter", change.get("q")).append("batchSize", Integer.MAX_VALUE);
                    final var cursor = (Document) super.handleCommand(channel, databaseName, "find", find).get("cursor");
                    for (final var before : (List<Document>) cursor.get("firstBatch")) {
                        final var restore = new Document("q", new Document("_id", before.get("_id"))).append("u", before.cloneDeeply()).append("upsert", true);
                        steps.push(new Document("update", collection).append("updates", List.of(restore)).append("$db", databaseName));
                    }
                }
            }
            default -> {
            }
        }
    }

    /**
     * Serves on the loopback address at the port given (27017 when none) until stopped.
     */
    public static void main(final String[] arguments) throws InterruptedException {
        final var port = arguments.length > 0 ? Integer.parseInt(arguments[0]) : 27017;
        new MongoServer(new TransactionalMemoryBackend()).bind("127.0.0.1", port);
        System.out.println("MongoDB stand-in listening on 127.0.0.1:" + port);
        Thread.currentThread().join();
    }
}
