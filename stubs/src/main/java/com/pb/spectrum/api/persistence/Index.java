/*
 * Stand-in for the platform's persistence runtime (see README): declares the fields an index
 * covers. The stand-in takes it as a hint only.
 */
package com.pb.spectrum.api.persistence;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Index {
    String[] fields();
}
