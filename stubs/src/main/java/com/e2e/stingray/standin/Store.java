// Stand-in for the platform: the platform's database as one JSON file, read on each call and written on each change.
package com.e2e.stingray.standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The file holds one object per collection, keyed by the entries' ids, except for appended
 * collections such as alerts, which are arrays. The path is the system property stingray.store.
 */
public final class Store {

    private Store() {
    }

    public static File file() {
        return new File(System.getProperty("stingray.store", "stubs/store.json"));
    }

    public static synchronized <T> T get(String collection, String id, Class<T> type) {
        JsonNode node = read().path(collection).get(id);
        return node == null || node.isNull() ? null : Json.convert(node, type);
    }

    public static synchronized <T> List<T> list(String collection, Class<T> type) {
        List<T> result = new ArrayList<>();
        read().path(collection).elements().forEachRemaining(n -> result.add(Json.convert(n, type)));
        return result;
    }

    public static synchronized void put(String collection, String id, Object value) {
        ObjectNode root = read();
        root.with(collection).set(id, Json.MAPPER.valueToTree(value));
        write(root);
    }

    /**
     * Merges the value's fields into the stored entry.
     */
    public static synchronized void merge(String collection, String id, Object value) {
        ObjectNode root = read();
        JsonNode stored = root.with(collection).get(id);
        ObjectNode update = Json.MAPPER.valueToTree(value);
        if (stored instanceof ObjectNode) {
            merge((ObjectNode) stored, update);
        } else {
            root.with(collection).set(id, update);
        }
        write(root);
    }

    /**
     * Merges as merge does, into a stored entry only.
     */
    public static synchronized void update(String collection, String id, Object value) {
        ObjectNode root = read();
        JsonNode stored = root.path(collection).get(id);
        if (stored instanceof ObjectNode) {
            merge((ObjectNode) stored, Json.MAPPER.valueToTree(value));
            write(root);
        }
    }

    /**
     * One level deep: an object field is merged entry by entry, any other field is replaced.
     */
    private static void merge(ObjectNode stored, ObjectNode update) {
        for (Iterator<Map.Entry<String, JsonNode>> it = update.fields(); it.hasNext(); ) {
            Map.Entry<String, JsonNode> field = it.next();
            JsonNode old = stored.get(field.getKey());
            if (old instanceof ObjectNode && field.getValue() instanceof ObjectNode) {
                field.getValue().fields().forEachRemaining(entry ->
                        ((ObjectNode) old).set(entry.getKey(), byId(old.get(entry.getKey()), entry.getValue())));
            } else {
                stored.set(field.getKey(), field.getValue());
            }
        }
    }

    /**
     * The new entry, in which, when both are lists, each element with an id is the stored element
     * of that id with the new one merged into it.
     */
    private static JsonNode byId(JsonNode old, JsonNode value) {
        for (int i = 0; old instanceof ArrayNode && value instanceof ArrayNode && i < value.size(); i++) {
            for (JsonNode element : old) {
                if (value.get(i).hasNonNull("id") && value.get(i).get("id").equals(element.get("id"))) {
                    merge((ObjectNode) element, (ObjectNode) value.get(i));
                    ((ArrayNode) value).set(i, element);
                    break;
                }
            }
        }
        return value;
    }

    public static synchronized void remove(String collection, String id) {
        ObjectNode root = read();
        root.with(collection).remove(id);
        write(root);
    }

    public static synchronized void append(String collection, Object value) {
        ObjectNode root = read();
        ArrayNode array = root.withArray(collection);
        array.add(Json.MAPPER.valueToTree(value));
        write(root);
    }

    private static ObjectNode read() {
        try {
            File file = file();
            return file.exists() ? (ObjectNode) Json.MAPPER.readTree(file) : Json.MAPPER.createObjectNode();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void write(ObjectNode root) {
        try {
            Json.MAPPER.writeValue(file(), root);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
