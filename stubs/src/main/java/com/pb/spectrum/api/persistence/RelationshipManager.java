/*
 * Stand-in for the platform's persistence runtime (see README): edges between stored entities,
 * named by their entity instances or by class and id. relate merges one edge of the type.
 */
package com.pb.spectrum.api.persistence;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class RelationshipManager {

    private final EntityManager entityManager;

    public RelationshipManager(EntityManager entityManager) {
        this.entityManager = entityManager;
    }

    public void relate(Object from, String type, Object to) {
        relate(from.getClass(), id(from), type, to.getClass(), id(to));
    }

    public void unrelate(Object from, String type, Object to) {
        unrelate(from.getClass(), id(from), type, to.getClass(), id(to));
    }

    public void relate(Class<?> fromType, Serializable fromId, String type, Class<?> toType, Serializable toId,
            RelationshipProperty... properties) {
        Map<String, Object> parameters = new HashMap<>();
        Map<String, Object> edge = new HashMap<>();
        for (RelationshipProperty property : properties) {
            edge.put(property.getName(), EntityMapping.toProperty(property.getValue()));
        }
        parameters.put("edge", edge);
        entityManager.execute(match(fromType, fromId, toType, toId, parameters) + " MERGE (a)-[r:"
                + EntityManager.quote(type) + "]->(b) SET r += $edge", parameters);
    }

    public void unrelate(Class<?> fromType, Serializable fromId, String type, Class<?> toType, Serializable toId) {
        Map<String, Object> parameters = new HashMap<>();
        entityManager.execute(match(fromType, fromId, toType, toId, parameters) + " MATCH (a)-[r:"
                + EntityManager.quote(type) + "]->(b) DELETE r", parameters);
    }

    /** Counts the nodes with this label joined to the entity by an edge of this type, either way. */
    public long countRelated(Object entity, String type, String label) {
        Map<String, Object> parameters = new HashMap<>();
        return (Long) entityManager.execute("MATCH " + entityManager.node("a", entity.getClass(), id(entity), parameters)
                + "-[:" + EntityManager.quote(type) + "]-(m:" + EntityManager.quote(label) + ") RETURN count(DISTINCT m) AS count",
                parameters).get(0).get("count");
    }

    private String match(Class<?> fromType, Object fromId, Class<?> toType, Object toId, Map<String, Object> parameters) {
        return "MATCH " + entityManager.node("a", fromType, fromId, parameters) + " MATCH "
                + entityManager.node("b", toType, toId, parameters);
    }

    private Serializable id(Object entity) {
        return (Serializable) entityManager.mapping(entity.getClass()).idOf(entity);
    }
}
