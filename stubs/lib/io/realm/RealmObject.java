/*
 * Stand-in of Realm's RealmObject (io.realm), base class of the stored models: deleteFromRealm
 * removes this very object from the in-process store of the Realm stand-in.
 */
package io.realm;

import java.util.Iterator;

public abstract class RealmObject {

    public final void deleteFromRealm() {
        Iterator<RealmObject> it = Realm.objectsOf(getClass()).iterator();
        while (it.hasNext()) {
            if (it.next() == this) it.remove();
        }
    }
}
