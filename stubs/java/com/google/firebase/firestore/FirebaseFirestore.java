// Stand-in for Cloud Firestore (firebase-firestore is not served here): an in-memory database on this
// device. Documents live under slash-separated paths; reads and writes complete at once; snapshot
// listeners follow Firestore's contract (a first event with every match as ADDED, then ADDED,
// MODIFIED and REMOVED as documents enter, change in or leave the query), delivered on the main thread.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    /** Document path to its fields. */
    private final Map<String, Map<String, Object>> documents = new TreeMap<>();
    private final List<Watch> watches = new ArrayList<>();

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(this, path);
    }

    public WriteBatch batch() {
        return new WriteBatch(this);
    }

    synchronized Map<String, Object> read(String path) {
        Map<String, Object> data = documents.get(path);
        return data == null ? null : new LinkedHashMap<>(data);
    }

    /** The documents of a collection that pass every filter, by path. */
    synchronized Map<String, Map<String, Object>> match(Query query) {
        Map<String, Map<String, Object>> result = new LinkedHashMap<>();
        for (Map.Entry<String, Map<String, Object>> doc : documents.entrySet()) {
            String path = doc.getKey();
            if (path.startsWith(query.collectionPath + "/")
                    && path.indexOf('/', query.collectionPath.length() + 1) < 0
                    && query.matches(doc.getValue())) {
                result.put(path, new LinkedHashMap<>(doc.getValue()));
            }
        }
        return result;
    }

    /** Writes (or, with null, deletes) the given documents together, then tells the listeners. */
    synchronized void write(Map<String, Map<String, Object>> changes) {
        for (Map.Entry<String, Map<String, Object>> change : changes.entrySet()) {
            if (change.getValue() == null) {
                documents.remove(change.getKey());
            } else {
                documents.put(change.getKey(), new LinkedHashMap<>(change.getValue()));
            }
        }
        for (Watch watch : new ArrayList<>(watches)) {
            watch.refresh();
        }
    }

    synchronized ListenerRegistration watch(Watch watch) {
        watches.add(watch);
        watch.refresh();
        return () -> {
            synchronized (FirebaseFirestore.this) {
                watch.removed = true;
                watches.remove(watch);
            }
        };
    }

    static boolean sameValue(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        }
        return Objects.equals(a, b);
    }

    /** A listener with the documents it has last been told of. */
    abstract static class Watch {
        private Map<String, Map<String, Object>> known;
        volatile boolean removed;

        abstract Map<String, Map<String, Object>> current();

        abstract void deliver(Map<String, Map<String, Object>> now, List<DocumentChange> changes, boolean first);

        void refresh() {
            Map<String, Map<String, Object>> now = current();
            boolean first = known == null;
            Map<String, Map<String, Object>> before = first ? new LinkedHashMap<>() : known;
            List<DocumentChange> changes = new ArrayList<>();
            for (Map.Entry<String, Map<String, Object>> doc : now.entrySet()) {
                Map<String, Object> old = before.get(doc.getKey());
                if (old == null) {
                    changes.add(new DocumentChange(DocumentChange.Type.ADDED,
                            new QueryDocumentSnapshot(doc.getKey(), doc.getValue())));
                } else if (!old.equals(doc.getValue())) {
                    changes.add(new DocumentChange(DocumentChange.Type.MODIFIED,
                            new QueryDocumentSnapshot(doc.getKey(), doc.getValue())));
                }
            }
            for (Map.Entry<String, Map<String, Object>> doc : before.entrySet()) {
                if (!now.containsKey(doc.getKey())) {
                    changes.add(new DocumentChange(DocumentChange.Type.REMOVED,
                            new QueryDocumentSnapshot(doc.getKey(), doc.getValue())));
                }
            }
            known = now;
            if (first || !changes.isEmpty()) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (!removed) {
                        deliver(now, changes, first);
                    }
                });
            }
        }
    }
}
