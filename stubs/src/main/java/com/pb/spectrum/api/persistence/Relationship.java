/*
 * Stand-in for the platform's persistence runtime (see README): stores a field holding entities
 * (or a list, set or array of them) as edges named name, or the field name when name is empty.
 * EMBEDDED related nodes belong to this node and are deleted with it.
 */
package com.pb.spectrum.api.persistence;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Relationship {
    String name() default "";

    Lifecycle lifecycle() default Lifecycle.REFERENCED;

    enum Lifecycle {
        REFERENCED, EMBEDDED
    }
}
