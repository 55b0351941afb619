/*
 * Stand-in of Realm's @PrimaryKey (io.realm.annotations): marks the field that
 * Realm.createObject(Class, Object) sets.
 */
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
