/*
 * Gives graph persistence tests one embedded Neo4j database, plus an EntityManager,
 * RelationshipManager and GraphProvider wired to it. The database is opened once per JVM when the
 * class loads, and a shutdown hook closes it. Each test instance builds its own managers over that
 * shared database. Before every test, one Cypher statement deletes all nodes and their
 * relationships. Subclasses set up and check the graph through the cypher and count helpers.
 */
package com.pb.spectrum.platform.server.config.persistence.neo4j;

import com.pb.spectrum.api.persistence.EntityManager;
import com.pb.spectrum.api.persistence.RelationshipManager;
import com.pb.spectrum.api.persistence.graph.GraphProvider;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.neo4j.dbms.api.DatabaseManagementService;
import org.neo4j.dbms.api.DatabaseManagementServiceBuilder;
import org.neo4j.graphdb.GraphDatabaseService;

/**
 * One embedded database for the whole test run, emptied before each test.
 */
public abstract class GraphTestSupport {

    /**
     * Static, so every subclass and test shares one database; tests stay apart because the
     * database is emptied before each one, not reopened.
     */
    protected static final GraphDatabaseService DATABASE = open();

    protected final EntityManager entityManager = new EntityManager(DATABASE);
    protected final RelationshipManager relationshipManager = new RelationshipManager(entityManager);
    protected final GraphProvider graphProvider = new GraphProvider(DATABASE);

    @BeforeEach
    void emptyDatabase() {
        // DETACH also removes each node's relationships; a plain DELETE would fail on any node
        // that still has edges.
        DATABASE.executeTransactionally("MATCH (n) DETACH DELETE n");
    }

    /** Runs Cypher and returns its rows, for setting up and checking the graph. */
    protected static List<Map<String, Object>> cypher(String statement, Map<String, Object> parameters) {
        // The rows are collected inside the transaction because the result stream can't be read
        // after the transaction ends.
        return DATABASE.executeTransactionally(statement, parameters, result -> result.stream().toList());
    }

    /**
     * Reads the first column of the first row, so the statement must return one numeric value, as
     * count(...) does; an empty result throws from get(0), and a value that is not a Long throws
     * ClassCastException.
     */
    protected static long count(String statement, Map<String, Object> parameters) {
        return (Long) cypher(statement, parameters).get(0).values().iterator().next();
    }

    private static GraphDatabaseService open() {
        try {
            // A fresh temporary directory per run means no data is left over from an earlier run.
            DatabaseManagementService service = new DatabaseManagementServiceBuilder(Files.createTempDirectory("graph-test")).build();
            Runtime.getRuntime().addShutdownHook(new Thread(service::shutdown));
            return service.database("neo4j");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
