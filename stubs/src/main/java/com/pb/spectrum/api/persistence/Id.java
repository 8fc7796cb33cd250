/*
 * Stand-in for the platform's persistence runtime (see README): marks the identifying field of a
 * node entity. With autoGenerate, a null id gets a random UUID string when persisted.
 */
package com.pb.spectrum.api.persistence;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Id {
    boolean autoGenerate() default false;
}
