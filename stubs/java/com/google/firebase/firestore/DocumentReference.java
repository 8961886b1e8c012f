// Stand-in for Cloud Firestore's DocumentReference (see FirebaseFirestore).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore db;
    final String path;

    DocumentReference(FirebaseFirestore db, String path) {
        this.db = db;
        this.path = path;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public CollectionReference collection(String name) {
        return new CollectionReference(db, path + "/" + name);
    }

    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(new DocumentSnapshot(path, db.read(path)));
    }

    /** Replaces the whole document. */
    public Task<Void> set(Object data) {
        db.write(Collections.singletonMap(path, BeanMapper.toMap(data)));
        return Tasks.forResult(null);
    }

    /** Fails with NOT_FOUND when the document does not exist. */
    public Task<Void> update(String field, Object value) {
        Map<String, Object> data = db.read(path);
        if (data == null) {
            return Tasks.forException(notFound());
        }
        // The field name is a plain key here; Firestore reads dots in it as a path into nested
        // maps.
        data.put(field, BeanMapper.encode(value));
        db.write(Collections.singletonMap(path, data));
        return Tasks.forResult(null);
    }

    FirebaseFirestoreException notFound() {
        return new FirebaseFirestoreException("NOT_FOUND: No document to update: " + path);
    }

    public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        return db.watch(new FirebaseFirestore.Watch() {
            @Override
            Map<String, Map<String, Object>> current() {
                Map<String, Object> data = db.read(path);
                return data == null ? Collections.emptyMap() : Collections.singletonMap(path, data);
            }

            @Override
            void deliver(Map<String, Map<String, Object>> now, List<DocumentChange> changes, boolean first) {
                listener.onEvent(new DocumentSnapshot(path, now.get(path)), null);
            }
        });
    }
}
