/*
 * Stand-in for the platform's persistence runtime (see README): stores entities as nodes of the
 * embedded Neo4j database and reads them back, writing Cypher with parameters. Each call runs in
 * its own transaction.
 */
package com.pb.spectrum.api.persistence;

import com.pb.spectrum.api.persistence.graph.query.GraphStatement;
import com.pb.spectrum.api.persistence.query.AggregateSelect;
import com.pb.spectrum.api.persistence.query.Clause;
import com.pb.spectrum.api.persistence.query.Delete;
import com.pb.spectrum.api.persistence.query.Select;
import com.pb.spectrum.api.persistence.query.Statement;
import com.pb.spectrum.api.persistence.query.StatementBuilder;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.neo4j.graphdb.GraphDatabaseService;
import org.neo4j.graphdb.Node;
import org.neo4j.graphdb.Result;
import org.neo4j.graphdb.Transaction;

public class EntityManager {

    /** Deletes the nodes bound to the variable together with the nodes they own. */
    private static final String DELETE_OWNED = " MATCH (%s)-[*0.. {embedded: true}]->(owned) WITH DISTINCT owned DETACH DELETE owned";

    private final GraphDatabaseService database;
    private final Map<Class<?>, EntityMapping> mappings = new ConcurrentHashMap<>();

    public EntityManager(GraphDatabaseService database) {
        this.database = database;
    }

    public void registerEntity(Class<?> type) {
        mapping(type);
    }

    public <T> T persist(T entity) {
        try (Transaction tx = database.beginTx()) {
            save(tx, entity, new IdentityHashMap<>());
            tx.commit();
        }
        return entity;
    }

    public <T> T find(Class<T> type, Serializable id) {
        Map<String, Object> parameters = new HashMap<>();
        List<T> found = load("MATCH " + node("n", type, id, parameters) + " RETURN n", parameters, type);
        return found.isEmpty() ? null : found.get(0);
    }

    public void remove(Class<?> type, Serializable id) {
        Map<String, Object> parameters = new HashMap<>();
        execute("MATCH " + node("n", type, id, parameters) + String.format(DELETE_OWNED, "n"), parameters);
    }

    public void remove(Delete delete) {
        Map<String, Object> parameters = new HashMap<>();
        execute(match(delete, parameters) + String.format(DELETE_OWNED, "n"), parameters);
    }

    public StatementBuilder createStatementBuilder() {
        return new StatementBuilder();
    }

    @SuppressWarnings("unchecked")
    public <T> Query<T> createQuery(Select select) {
        Map<String, Object> parameters = new HashMap<>();
        StringBuilder cypher = new StringBuilder(match(select, parameters));
        if (select instanceof AggregateSelect) {
            cypher.append(" RETURN count(n) AS ").append(quote(((AggregateSelect) select).getCountAlias()));
            return new Query<>(() -> (List<T>) execute(cypher.toString(), parameters).stream()
                    .map(AggregateResult::new).collect(Collectors.toList()));
        }
        cypher.append(" RETURN n");
        if (select.getOrderBy() != null) {
            cypher.append(" ORDER BY n.").append(quote(select.getOrderBy()));
        }
        if (select.getSkipResults() != null) {
            cypher.append(" SKIP $skip");
            parameters.put("skip", select.getSkipResults());
        }
        if (select.getMaxResults() != null) {
            cypher.append(" LIMIT $limit");
            parameters.put("limit", select.getMaxResults());
        }
        return new Query<>(() -> load(cypher.toString(), parameters, (Class<T>) select.getType()));
    }

    /**
     * Runs a graph statement and maps each row to type: a row of one node loads that entity, other
     * rows fill the fields named like the columns.
     */
    public <T> Query<T> createQuery(GraphStatement statement, Class<T> type) {
        return new Query<>(() -> {
            try (Transaction tx = database.beginTx()) {
                List<T> rows = new ArrayList<>();
                Map<String, Object> loaded = new HashMap<>();
                Result result = tx.execute(statement.getCypher(), statement.getParameters());
                List<String> columns = result.columns();
                result.forEachRemaining(row -> {
                    Object first = row.get(columns.get(0));
                    if (columns.size() == 1 && first instanceof Node) {
                        rows.add(type.cast(mapping(type).load((Node) first, loaded, this)));
                    } else {
                        T value = type.cast(EntityMapping.instantiate(type));
                        mapping(type).fill(value, row);
                        rows.add(value);
                    }
                });
                tx.commit();
                return rows;
            }
        });
    }

    EntityMapping mapping(Class<?> type) {
        return mappings.computeIfAbsent(type, EntityMapping::new);
    }

    /** Renders a node pattern matching the entity of type with this id. */
    String node(String variable, Class<?> type, Object id, Map<String, Object> parameters) {
        EntityMapping mapping = mapping(type);
        Map<String, Object> idProperties = mapping.idProperties(id);
        if (idProperties == null) {
            // a null id matches no node
            idProperties = Map.of("id", "");
        }
        return "(" + variable + ":" + quote(mapping.label()) + " " + map(variable, idProperties, parameters) + ")";
    }

    List<Map<String, Object>> execute(String cypher, Map<String, Object> parameters) {
        return database.executeTransactionally(cypher, parameters, result -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            result.forEachRemaining(row -> rows.add(new LinkedHashMap<>(row)));
            return rows;
        });
    }

    private String save(Transaction tx, Object entity, Map<Object, String> saved) {
        String nodeId = saved.get(entity);
        if (nodeId != null) {
            return nodeId;
        }
        EntityMapping mapping = mapping(entity.getClass());
        mapping.generateId(entity);
        Map<Field, List<String>> targets = new LinkedHashMap<>();
        for (Field field : mapping.relationships()) {
            List<String> related = new ArrayList<>();
            for (Object element : EntityMapping.elements(EntityMapping.get(field, entity))) {
                related.add(save(tx, element, saved));
            }
            targets.put(field, related);
        }
        Map<String, Object> properties = mapping.properties(entity);
        properties.put(EntityMapping.CLASS_KEY, entity.getClass().getName());
        properties.put(EntityMapping.LAST_MODIFIED_DATE, System.currentTimeMillis());
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("properties", properties);
        String labels = mapping.labels().stream().map(EntityManager::quote).collect(Collectors.joining(":", ":", ""));
        Map<String, Object> id = mapping.idProperties(mapping.idOf(entity));
        String cypher = id == null ? "CREATE (n" + labels + ")"
                : "MERGE (n:" + quote(mapping.label()) + " " + map("id", id, parameters) + ") SET n" + labels;
        nodeId = (String) tx.execute(cypher + " SET n = $properties RETURN elementId(n) AS node", parameters).next().get("node");
        saved.put(entity, nodeId);

        for (Map.Entry<Field, List<String>> entry : targets.entrySet()) {
            String type = quote(EntityMapping.edgeType(entry.getKey()));
            boolean embedded = EntityMapping.embedded(entry.getKey());
            Map<String, Object> edgeParameters = Map.of("node", nodeId, "targets", entry.getValue(), "saved", new ArrayList<>(saved.values()));
            if (embedded) {
                // owned nodes no longer listed go, but none that this persist call has saved
                tx.execute("MATCH (n)-[:" + type + "]->(m) WHERE elementId(n) = $node AND NOT elementId(m) IN $targets"
                        + " MATCH (m)-[*0.. {embedded: true}]->(owned) WHERE NOT elementId(owned) IN $saved"
                        + " WITH DISTINCT owned DETACH DELETE owned", edgeParameters);
            }
            tx.execute("MATCH (n)-[r:" + type + "]->() WHERE elementId(n) = $node DELETE r", edgeParameters);
            tx.execute("MATCH (n) WHERE elementId(n) = $node UNWIND range(0, size($targets) - 1) AS i"
                    + " MATCH (m) WHERE elementId(m) = $targets[i] CREATE (n)-[:" + type + " {" + EntityMapping.INDEX_KEY + ": i"
                    + (embedded ? ", embedded: true" : "") + "}]->(m)", edgeParameters);
        }
        return nodeId;
    }

    private <T> List<T> load(String cypher, Map<String, Object> parameters, Class<T> type) {
        try (Transaction tx = database.beginTx()) {
            List<T> entities = new ArrayList<>();
            Map<String, Object> loaded = new HashMap<>();
            tx.execute(cypher, parameters).forEachRemaining(row -> entities.add(type.cast(mapping(type).load((Node) row.get("n"), loaded, this))));
            tx.commit();
            return entities;
        }
    }

    /** MATCH of the statement's entity type and its where clause. */
    private String match(Statement<?> statement, Map<String, Object> parameters) {
        EntityMapping mapping = mapping(statement.getType());
        String cypher = "MATCH (n:" + quote(mapping.label()) + ")";
        if (statement.getWhere() == null) {
            return cypher;
        }
        return cypher + " WHERE " + condition(statement.getWhere(), mapping, statement.getParameters().iterator(), parameters);
    }

    /**
     * A dotted name hops along relationship fields (a.b.c: field a, then b, then property c);
     * otherwise it is a property stored under that name.
     */
    private String condition(Clause clause, EntityMapping mapping, Iterator<Object> bound, Map<String, Object> parameters) {
        if (clause.getClauses() != null) {
            return Arrays.stream(clause.getClauses()).map(c -> condition(c, mapping, bound, parameters))
                    .collect(Collectors.joining(" " + clause.getOperator() + " ", "(", ")"));
        }
        Object value = clause.getValue() == StatementBuilder.bindMarker() ? bound.next() : clause.getValue();
        String parameter = "p" + parameters.size();
        parameters.put(parameter, EntityMapping.toProperty(value));
        String[] parts = clause.getName().split("\\.");
        List<String> hops = new ArrayList<>();
        EntityMapping current = mapping;
        while (hops.size() < parts.length - 1 && current.relationship(parts[hops.size()]) != null) {
            Field field = current.relationship(parts[hops.size()]);
            hops.add("-[:" + quote(EntityMapping.edgeType(field)) + "]->");
            current = mapping(EntityMapping.elementType(field));
        }
        String key = quote(String.join(".", Arrays.asList(parts).subList(hops.size(), parts.length)));
        if (hops.isEmpty()) {
            return "n." + key + " " + clause.getOperator() + " $" + parameter;
        }
        return "ANY(x IN [(n)" + String.join("()", hops) + "(m) | m." + key + "] WHERE x " + clause.getOperator() + " $" + parameter + ")";
    }

    private static String map(String prefix, Map<String, Object> values, Map<String, Object> parameters) {
        List<String> entries = new ArrayList<>();
        values.forEach((key, value) -> {
            String parameter = prefix + parameters.size();
            parameters.put(parameter, value);
            entries.add(quote(key) + ": $" + parameter);
        });
        return "{" + String.join(", ", entries) + "}";
    }

    static String quote(String name) {
        return "`" + name.replace("`", "``") + "`";
    }
}
