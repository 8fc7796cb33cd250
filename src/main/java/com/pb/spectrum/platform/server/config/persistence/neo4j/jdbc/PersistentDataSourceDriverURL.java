/*
 * Stores one driver URL string as a DataSourceDriverURL node. Two instances are equal when their
 * URL strings are equal, or when both are null, and hashCode matches that rule by returning 0 for
 * null.
 */
package com.pb.spectrum.platform.server.config.persistence.neo4j.jdbc;

import com.pb.spectrum.api.persistence.NodeEntity;
import com.pb.spectrum.api.persistence.Property;

import java.io.Serializable;
import java.util.Base64;

import javax.xml.bind.annotation.XmlType;

@NodeEntity(name = "DataSourceDriverURL")
@XmlType(name = "DataSourceDriverURL")
public class PersistentDataSourceDriverURL implements Serializable {

    @Property
    private String url;

    public PersistentDataSourceDriverURL() {
    }

    public PersistentDataSourceDriverURL(String newURL) {
        this.url = newURL;
    }

    public String getURL() {
        return this.url;
    }

    public void setURL(String newURL) {
        this.url = newURL;
    }

    @Override
    public boolean equals(Object o) {
        boolean equals = false;
        if (o instanceof PersistentDataSourceDriverURL) {
            PersistentDataSourceDriverURL otherURL = (PersistentDataSourceDriverURL)o;
            // Handled first so that two null URLs compare equal without calling equals on null.
            if (this.getURL() == null) {
                return (otherURL.getURL() == null);
            }
            equals = this.getURL().equals(otherURL.getURL());
        }
        return equals;
    }

    @Override
    public int hashCode() {
        return this.url != null ? this.url.hashCode() : 0;
    }

    @Override
    public String toString() {
        return new StringBuilder()
                .append("DataSourceDriverURL{")
                .append("url=").append(url)
                .append("}")
                .toString();
    }

    public String getId() {
        // Derives an id from the URL text as Base64 of its bytes in the platform charset; for
        // example "a" gives "YQ==".
        return Base64.getEncoder().encodeToString(this.url.getBytes());
    }

}
