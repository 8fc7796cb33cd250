/*
 * Stand-in for the platform's persistence runtime (see README): selects the entities of a type.
 */
package com.pb.spectrum.api.persistence.query;

public class Select extends Statement<Select> {

    private String orderBy;
    private Integer skipResults;
    private Integer maxResults;

    Select(Class<?> type) {
        super(type);
    }

    public Select orderBy(String field) {
        this.orderBy = field;
        return this;
    }

    public void setSkipResults(int skipResults) {
        this.skipResults = skipResults;
    }

    public void setMaxResults(int maxResults) {
        this.maxResults = maxResults;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public Integer getSkipResults() {
        return skipResults;
    }

    public Integer getMaxResults() {
        return maxResults;
    }
}
