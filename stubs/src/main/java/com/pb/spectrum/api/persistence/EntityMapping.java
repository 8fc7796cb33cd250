/*
 * Stand-in for the platform's persistence runtime (see README): how one entity class maps to a
 * graph node - its labels, id, stored fields and relationship fields - and the conversion of
 * field values to and from node properties.
 */
package com.pb.spectrum.api.persistence;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.neo4j.graphdb.Direction;
import org.neo4j.graphdb.Node;
import org.neo4j.graphdb.RelationshipType;

final class EntityMapping {

    /** Node property holding the saved Java class, so a base-typed field loads the subclass. */
    static final String CLASS_KEY = "_class";
    static final String LAST_MODIFIED_DATE = "lastModifiedDate";
    static final String INDEX_KEY = "index";

    private final Class<?> type;
    private final List<String> labels = new ArrayList<>();
    private Field idField;
    private final List<Field> properties = new ArrayList<>();
    private final Map<String, Field> relationships = new LinkedHashMap<>();

    EntityMapping(Class<?> type) {
        this.type = type;
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            NodeEntity nodeEntity = c.getDeclaredAnnotation(NodeEntity.class);
            if (nodeEntity != null) {
                labels.add("platform_" + (nodeEntity.name().isEmpty() ? c.getSimpleName() : nodeEntity.name()));
            }
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || Modifier.isTransient(field.getModifiers()) || field.isSynthetic()) {
                    continue;
                }
                field.setAccessible(true);
                if (field.isAnnotationPresent(Relationship.class)) {
                    relationships.put(field.getName(), field);
                } else {
                    properties.add(field);
                    if (idField == null && field.isAnnotationPresent(Id.class)) {
                        idField = field;
                    }
                }
            }
        }
    }

    String label() {
        if (labels.isEmpty()) {
            throw new PersistenceException("Not a node entity: " + type.getName());
        }
        return labels.get(0);
    }

    List<String> labels() {
        return labels;
    }

    Collection<Field> relationships() {
        return relationships.values();
    }

    Field relationship(String fieldName) {
        return relationships.get(fieldName);
    }

    static String key(Field field) {
        Property property = field.getAnnotation(Property.class);
        return property == null || property.name().isEmpty() ? field.getName() : property.name();
    }

    static String edgeType(Field field) {
        String name = field.getAnnotation(Relationship.class).name();
        return name.isEmpty() ? field.getName() : name;
    }

    static boolean embedded(Field field) {
        return field.getAnnotation(Relationship.class).lifecycle() == Relationship.Lifecycle.EMBEDDED;
    }

    static Class<?> elementType(Field field) {
        if (field.getType().isArray()) {
            return field.getType().getComponentType();
        }
        if (Collection.class.isAssignableFrom(field.getType())) {
            return (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
        }
        return field.getType();
    }

    /** The related entities a relationship field holds, in order. */
    static List<Object> elements(Object value) {
        List<Object> elements = new ArrayList<>();
        if (value instanceof Collection) {
            elements.addAll((Collection<?>) value);
        } else if (value != null && value.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(value); i++) {
                elements.add(Array.get(value, i));
            }
        } else if (value != null) {
            elements.add(value);
        }
        elements.removeIf(element -> element == null);
        return elements;
    }

    /** Gives a null generated id a random UUID. */
    void generateId(Object entity) {
        if (idField != null && idField.getAnnotation(Id.class).autoGenerate() && get(idField, entity) == null) {
            set(idField, entity, UUID.randomUUID().toString());
        }
    }

    Object idOf(Object entity) {
        return idField == null ? null : get(idField, entity);
    }

    /**
     * The id as node properties: one property, or one per part of a composite id, named
     * field.part. Null when the class has no id or the id is null.
     */
    Map<String, Object> idProperties(Object id) {
        if (idField == null || id == null) {
            return null;
        }
        Map<String, Object> values = new LinkedHashMap<>();
        if (isPlain(idField.getType())) {
            values.put(key(idField), toProperty(id));
        } else {
            for (Field part : storedFields(id.getClass())) {
                values.put(key(idField) + "." + part.getName(), toProperty(get(part, id)));
            }
        }
        return values;
    }

    /** The node properties of an entity: every stored field but the relationships. */
    Map<String, Object> properties(Object entity) {
        Map<String, Object> values = new LinkedHashMap<>();
        for (Field field : properties) {
            Object value = get(field, entity);
            if (field == idField && value != null) {
                values.putAll(idProperties(value));
            } else if (value != null) {
                values.put(key(field), toProperty(value));
            }
        }
        return values;
    }

    /** Sets the stored fields of target from property values, by property name. */
    void fill(Object target, Map<String, Object> values) {
        for (Field field : properties) {
            if (field == idField && !isPlain(field.getType())) {
                Object id = instantiate(field.getType());
                boolean found = false;
                for (Field part : storedFields(field.getType())) {
                    Object value = values.get(key(field) + "." + part.getName());
                    if (value != null) {
                        set(part, id, fromProperty(value, part.getType(), part.getGenericType()));
                        found = true;
                    }
                }
                if (found) {
                    set(field, target, id);
                }
            } else if (values.get(key(field)) != null) {
                set(field, target, fromProperty(values.get(key(field)), field.getType(), field.getGenericType()));
            }
        }
    }

    /**
     * Loads a node as the requested class: as its saved class when that is a subclass, else the
     * requested class is filled from the node's properties. Relationships are followed eagerly.
     */
    Object load(Node node, Map<String, Object> loaded, EntityManager entityManager) {
        Object entity = loaded.get(node.getElementId());
        if (entity != null) {
            return entity;
        }
        Class<?> actual = type;
        Object savedClass = node.getProperty(CLASS_KEY, null);
        if (savedClass != null) {
            try {
                Class<?> saved = Class.forName((String) savedClass, true, type.getClassLoader());
                if (type.isAssignableFrom(saved)) {
                    actual = saved;
                }
            } catch (ClassNotFoundException e) {
                // the requested class is filled instead
            }
        }
        EntityMapping mapping = entityManager.mapping(actual);
        entity = instantiate(actual);
        loaded.put(node.getElementId(), entity);
        mapping.fill(entity, node.getAllProperties());
        for (Field field : mapping.relationships()) {
            List<org.neo4j.graphdb.Relationship> edges = new ArrayList<>();
            node.getRelationships(Direction.OUTGOING, RelationshipType.withName(edgeType(field))).forEach(edges::add);
            edges.sort(Comparator.comparingLong(edge -> ((Number) edge.getProperty(INDEX_KEY, 0L)).longValue()));
            EntityMapping target = entityManager.mapping(elementType(field));
            List<Object> related = new ArrayList<>();
            for (org.neo4j.graphdb.Relationship edge : edges) {
                related.add(target.load(edge.getEndNode(), loaded, entityManager));
            }
            set(field, entity, toFieldValue(related, field.getType(), elementType(field)));
        }
        return entity;
    }

    static Object toProperty(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean || value instanceof Long || value instanceof Double) {
            return value;
        }
        if (value instanceof Integer) {
            return ((Number) value).longValue();
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        if (value instanceof Collection || (value.getClass().isArray() && value.getClass() != byte[].class)) {
            List<Object> plain = new ArrayList<>();
            for (Object element : elements(value)) {
                plain.add(isPlain(element.getClass()) ? toProperty(element) : null);
            }
            boolean sameType = plain.stream().allMatch(p -> p != null && p.getClass() == plain.get(0).getClass());
            if (!plain.isEmpty() && sameType) {
                return plain;
            }
        }
        return serialise(value);
    }

    static Object fromProperty(Object stored, Class<?> type, Type genericType) {
        if (stored instanceof byte[] && type != byte[].class) {
            return deserialise((byte[]) stored);
        }
        if (stored.getClass().isArray() && (type.isArray() || Collection.class.isAssignableFrom(type))) {
            Class<?> elementType = type.isArray() ? type.getComponentType()
                    : (Class<?>) ((ParameterizedType) genericType).getActualTypeArguments()[0];
            List<Object> elements = new ArrayList<>();
            for (int i = 0; i < Array.getLength(stored); i++) {
                elements.add(fromProperty(Array.get(stored, i), elementType, elementType));
            }
            return toFieldValue(elements, type, elementType);
        }
        if (type.isEnum()) {
            return enumValue(type, (String) stored);
        }
        if (type == Date.class) {
            return new Date(((Number) stored).longValue());
        }
        if (type == int.class || type == Integer.class) {
            return ((Number) stored).intValue();
        }
        if (type == long.class || type == Long.class) {
            return ((Number) stored).longValue();
        }
        if (type == double.class || type == Double.class) {
            return ((Number) stored).doubleValue();
        }
        return stored;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object enumValue(Class<?> type, String name) {
        return Enum.valueOf((Class<? extends Enum>) type, name);
    }

    private static Object toFieldValue(List<Object> elements, Class<?> type, Class<?> elementType) {
        if (type.isArray()) {
            Object array = Array.newInstance(elementType, elements.size());
            for (int i = 0; i < elements.size(); i++) {
                Array.set(array, i, elements.get(i));
            }
            return array;
        }
        if (Collection.class.isAssignableFrom(type)) {
            return new ArrayList<>(elements);
        }
        return elements.isEmpty() ? null : elements.get(0);
    }

    private static boolean isPlain(Class<?> type) {
        return type.isPrimitive() || type.isEnum() || type == String.class || Number.class.isAssignableFrom(type)
                || type == Boolean.class || Date.class.isAssignableFrom(type);
    }

    private static List<Field> storedFields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isTransient(field.getModifiers()) && !field.isSynthetic()) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static byte[] serialise(Object value) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
        } catch (IOException e) {
            throw new PersistenceException("Cannot store value of " + value.getClass().getName() + ": " + e);
        }
        return bytes.toByteArray();
    }

    private static Object deserialise(byte[] bytes) {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new PersistenceException("Cannot read stored value: " + e);
        }
    }

    static Object instantiate(Class<?> type) {
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new PersistenceException("Cannot create " + type.getName() + ": " + e);
        }
    }

    static Object get(Field field, Object target) {
        try {
            return field.get(target);
        } catch (IllegalAccessException e) {
            throw new PersistenceException(e.toString());
        }
    }

    private static void set(Field field, Object target, Object value) {
        try {
            field.set(target, value);
        } catch (IllegalAccessException e) {
            throw new PersistenceException(e.toString());
        }
    }
}
