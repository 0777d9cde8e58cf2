/*
 * Process-wide MongoDB connection, built once when the class initializes, from prioritized
 * variables. The constructor assembles client settings from a connection string and a codec
 * registry and creates one client. getMongoDatabase resolves the configured database on that
 * client, and startSession opens new sessions whose transactions default to majority read and
 * write concern. The non-final protected getters let a subclass replace the codec registry, client
 * settings or session options; the constructor already uses the first two at creation time.
 */
package io.welnetec.mongodb;

import com.mongodb.ClientSessionOptions;
import com.mongodb.ConnectionString;
import com.mongodb.MongoClientSettings;
import com.mongodb.ReadConcern;
import com.mongodb.TransactionOptions;
import com.mongodb.WriteConcern;
import com.mongodb.client.ClientSession;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoDatabase;

import io.welnetec.sentence.Nouns;
import io.welnetec.sentence.Sentence;
import io.welnetec.sentence.Superlatives;
import io.welnetec.variable.PrioritizedVariables;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.bson.UuidRepresentation;
import org.bson.codecs.configuration.CodecRegistries;
import org.bson.codecs.configuration.CodecRegistry;
import org.bson.codecs.pojo.PojoCodecProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MongoDbDefaultConnection implements MongoDbConnection {

    private final Logger logger = LoggerFactory.getLogger(this.getClass());

    private final static MongoDbDefaultConnection INSTANCE = new MongoDbDefaultConnection();

    /**
     * As a field initializer this is set before the constructor body runs; getMongoDatabase uses
     * it on every call.
     */
    private final String database = PrioritizedVariables.getInstance().getString(Variable.MONGODB_DATABASE);
    private final MongoClient mongoClient;

    protected MongoDbDefaultConnection() {
        final var mongoClientSettings = this.getMongoClientSettings();
        // This single client serves every database lookup and every session this instance hands
        // out.
        this.mongoClient = MongoClients.create(mongoClientSettings);
    }

    protected ClientSessionOptions getClientSessionOptions() {
        this.logClassMethod("getClientSessionOptions()");

        final var transactionOptions = this.getTransactionOptions();

        // Causal consistency makes reads in the session see its own earlier writes. Transactions
        // started without explicit options inherit the majority concerns defined below.
        return ClientSessionOptions.builder().causallyConsistent(true).defaultTransactionOptions(transactionOptions).build();
    }

    protected CodecRegistry getCodecRegistry() {
        this.logClassMethod("getCodecRegistry()");

        final var pojoCodecRegistry = CodecRegistries.fromProviders(PojoCodecProvider.builder().automatic(true).build());
        // The default registry is listed first, so its built-in codecs are found before the
        // automatic POJO provider, which handles the remaining classes such as the entity types.
        return CodecRegistries.fromRegistries(MongoClientSettings.getDefaultCodecRegistry(), pojoCodecRegistry);
    }

    protected final ConnectionString getConnectionString() {
        this.logClassMethod("getConnectionString()");

        final var DEFAULT_PROTOCOL = "mongodb";
        final var SRV_PROTOCOL = "mongodb+srv";
        final var connectionStringBuilder = new StringBuilder();

        final String protocol;
        // The protocol is optional and defaults to mongodb; any value other than the two accepted
        // ones is rejected before a client is created.
        if (PrioritizedVariables.getInstance().exists(Variable.MONGODB_PROTOCOL)) {
            protocol = PrioritizedVariables.getInstance().getString(Variable.MONGODB_PROTOCOL);
            if (!protocol.equals(DEFAULT_PROTOCOL) && !protocol.equals(SRV_PROTOCOL)) {
                throw new IllegalArgumentException(Sentence.the(Nouns.VARIABLE, "MONGODB_PROTOCOL", Variable.MONGODB_PROTOCOL).isNot(Superlatives.VALID).period());
            }
        } else {
            protocol = DEFAULT_PROTOCOL;
        }

        connectionStringBuilder.append(protocol).append("://");

        final var host = PrioritizedVariables.getInstance().getString(Variable.MONGODB_HOST);

        final int port;
        if (PrioritizedVariables.getInstance().exists(Variable.MONGODB_PORT)) {
            port = PrioritizedVariables.getInstance().getInt(Variable.MONGODB_PORT);
        } else {
            // 27017 is the standard MongoDB port, used when no port variable is set.
            port = 27017;
        }

        // Credentials are added only when both username and password exist; with just one set, the
        // string carries no user info. Both are URL-encoded so reserved characters are not read as
        // delimiters: user "a b" and password "p@ss" become "a+b:p%40ss@".
        if (PrioritizedVariables.getInstance().exists(Variable.MONGODB_USERNAME) &&
                PrioritizedVariables.getInstance().exists(Variable.MONGODB_PASSWORD)) {
            final var encodedUsername = URLEncoder.encode(PrioritizedVariables.getInstance().getString(Variable.MONGODB_USERNAME), StandardCharsets.UTF_8);
            final var encodedPassword = URLEncoder.encode(PrioritizedVariables.getInstance().getString(Variable.MONGODB_PASSWORD), StandardCharsets.UTF_8);

            connectionStringBuilder.append(encodedUsername).append(":").append(encodedPassword).append("@");
        }

        connectionStringBuilder.append(host);

        // Only the plain protocol carries an explicit port.
        if (protocol.equals(DEFAULT_PROTOCOL)) {
            connectionStringBuilder.append(":").append(port);
        }

        final var connectionString = connectionStringBuilder.toString();

        return new ConnectionString(connectionString);
    }

    public static MongoDbDefaultConnection getInstance() {
        return INSTANCE;
    }

    public final Logger getLogger() {
        return this.logger;
    }

    protected final MongoClient getMongoClient() {
        return this.mongoClient;
    }

    protected MongoClientSettings getMongoClientSettings() {
        this.logClassMethod("getMongoClientSettings()");

        final var connectionString = this.getConnectionString();
        final var codecRegistry = this.getCodecRegistry();

        // UUIDs are stored in the standard binary subtype rather than a legacy driver-specific
        // layout.
        return MongoClientSettings.builder().applyConnectionString(connectionString).
                codecRegistry(codecRegistry).
                uuidRepresentation(UuidRepresentation.STANDARD).
                build();
    }

    @Override
    public final MongoDatabase getMongoDatabase() {
        return this.getMongoClient().getDatabase(this.database);
    }

    protected final TransactionOptions getTransactionOptions() {
        this.logClassMethod("getTransactionOptions()");

        return TransactionOptions.builder().readConcern(ReadConcern.MAJORITY).writeConcern(WriteConcern.MAJORITY).build();
    }

    @Override
    public final ClientSession startSession() {
        this.logClassMethod("startSession()");

        final var clientSessionOptions = this.getClientSessionOptions();
        // Each call opens a new session, which the caller owns and must close.
        return this.getMongoClient().startSession(clientSessionOptions);
    }
}
