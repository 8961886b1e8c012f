// Stand-in for Cloud Firestore's DocumentSnapshot (see FirebaseFirestore): a document as read.
package com.google.firebase.firestore;

import java.util.LinkedHashMap;
import java.util.Map;

public class DocumentSnapshot {
    private final String path;
    private final Map<String, Object> data;

    DocumentSnapshot(String path, Map<String, Object> data) {
        this.path = path;
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public Map<String, Object> getData() {
        return data == null ? null : new LinkedHashMap<>(data);
    }

    public String getString(String field) {
        // A dotted name is one plain key here, not a path into nested maps as in Firestore.
        return data == null ? null : (String) data.get(field);
    }

    public Long getLong(String field) {
        Number n = data == null ? null : (Number) data.get(field);
        return n == null ? null : n.longValue();
    }

    /** Any stored number, whole or not. */
    public Double getDouble(String field) {
        Number n = data == null ? null : (Number) data.get(field);
        return n == null ? null : n.doubleValue();
    }

    public <T> T toObject(Class<T> type) {
        return data == null ? null : BeanMapper.toBean(data, type);
    }
}
