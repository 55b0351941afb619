/*
 * Stand-in of Realm's RealmQuery (io.realm): reads the objects of one model class from the
 * in-process store of the Realm stand-in.
 */
package io.realm;

import java.util.List;

public class RealmQuery<E extends RealmObject> {

    private final Class<E> clazz;

    RealmQuery(Class<E> clazz) {
        this.clazz = clazz;
    }

    public E findFirst() {
        List<RealmObject> objects = Realm.objectsOf(clazz);
        return objects.isEmpty() ? null : clazz.cast(objects.get(0));
    }

    public long count() {
        return Realm.objectsOf(clazz).size();
    }
}
