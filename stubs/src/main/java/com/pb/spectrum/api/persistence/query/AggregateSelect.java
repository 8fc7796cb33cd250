/*
 * Stand-in for the platform's persistence runtime (see README): counts the entities of a type.
 */
package com.pb.spectrum.api.persistence.query;

public class AggregateSelect extends Select {

    private String countAlias;

    AggregateSelect(Class<?> type) {
        super(type);
    }

    public AggregateSelect count(String alias) {
        this.countAlias = alias;
        return this;
    }

    public String getCountAlias() {
        return countAlias;
    }
}
