/*
 * Stand-in for the platform's persistence runtime (see README): marks a class stored as a graph
 * node. The node label is "platform_" + name, or the simple class name when name is empty.
 */
package com.pb.spectrum.api.persistence;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface NodeEntity {
    String name() default "";
}
