// Stand-in for Cloud Firestore's WriteBatch (see FirebaseFirestore): updates applied all together, or none when a document is missing.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Queues field updates and writes them all at once under the database lock, or none if a document
 * is missing.
 */
public class WriteBatch {
    private final FirebaseFirestore db;
    private final List<Object[]> updates = new ArrayList<>();

    WriteBatch(FirebaseFirestore db) {
        this.db = db;
    }

    public WriteBatch update(DocumentReference reference, String field, Object value) {
        updates.add(new Object[]{reference, field, BeanMapper.encode(value)});
        return this;
    }

    public Task<Void> commit() {
        synchronized (db) {
            Map<String, Map<String, Object>> changes = new LinkedHashMap<>();
            for (Object[] update : updates) {
                DocumentReference reference = (DocumentReference) update[0];
                Map<String, Object> data = changes.containsKey(reference.path)
                        ? changes.get(reference.path) : db.read(reference.path);
                if (data == null) {
                    return Tasks.forException(reference.notFound());
                }
                data.put((String) update[1], update[2]);
                changes.put(reference.path, data);
            }
            db.write(changes);
        }
        return Tasks.forResult(null);
    }
}
