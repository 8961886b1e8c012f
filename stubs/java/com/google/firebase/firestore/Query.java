// Stand-in for Cloud Firestore's Query (see FirebaseFirestore): equality filters joined by AND.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Filters documents by exact field equality and wraps the matches in snapshots, reporting every
 * document as added when no list of changes is given.
 */
public class Query {
    final FirebaseFirestore db;
    final String collectionPath;
    private final Map<String, Object> filters;

    Query(FirebaseFirestore db, String collectionPath, Map<String, Object> filters) {
        this.db = db;
        this.collectionPath = collectionPath;
        this.filters = filters;
    }

    public Query whereEqualTo(String field, Object value) {
        Map<String, Object> more = new LinkedHashMap<>(filters);
        more.put(field, BeanMapper.encode(value));
        return new Query(db, collectionPath, more);
    }

    boolean matches(Map<String, Object> data) {
        for (Map.Entry<String, Object> filter : filters.entrySet()) {
            if (!data.containsKey(filter.getKey())
                    || !FirebaseFirestore.sameValue(data.get(filter.getKey()), filter.getValue())) {
                return false;
            }
        }
        return true;
    }

    public Task<QuerySnapshot> get() {
        // The task is already complete on return, unlike Firestore, where get() finishes later
        // after a server or cache read.
        return Tasks.forResult(snapshot(db.match(this), null));
    }

    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        return db.watch(new FirebaseFirestore.Watch() {
            @Override
            Map<String, Map<String, Object>> current() {
                return db.match(Query.this);
            }

            @Override
            void deliver(Map<String, Map<String, Object>> now, List<DocumentChange> changes, boolean first) {
                listener.onEvent(snapshot(now, changes), null);
            }
        });
    }

    /** With no changes given, every document counts as ADDED, as in a first snapshot. */
    private static QuerySnapshot snapshot(Map<String, Map<String, Object>> docs, List<DocumentChange> changes) {
        List<QueryDocumentSnapshot> list = new ArrayList<>();
        List<DocumentChange> added = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> doc : docs.entrySet()) {
            QueryDocumentSnapshot snap = new QueryDocumentSnapshot(doc.getKey(), doc.getValue());
            list.add(snap);
            added.add(new DocumentChange(DocumentChange.Type.ADDED, snap));
        }
        return new QuerySnapshot(list, changes == null ? added : changes);
    }
}
