/*
 * Shared string constants for graph statements: the node aliases n0 to n7, property names for
 * identity, version, exposure, auditing and checkout state, and the node label for user accounts.
 */
package com.pb.spectrum.platform.server.config.persistence.neo4j;

public interface PersistenceConstants
{

    /**
     * Aliases name the nodes bound in a statement pattern; n2 is declared further down, next to
     * the property names.
     */
    String ALIAS0 = "n0";
    String ALIAS1 = "n1";
    String ALIAS3 = "n3";
    String ALIAS4 = "n4";
    String ALIAS5 = "n5";
    String ALIAS6 = "n6";
    String ALIAS7 = "n7";

    String ID = "id";
    String VERSION = "version";
    String EXPOSED = "exposed";
    String CURRENT_SAVED = "currentSaved";
    String NAME = "name";
    String ALIAS2 = "n2";

    String ENTITY_NAME = "entityName";
    String ENTITY_TYPE = "entityType";

    /**
     * Node label for user accounts, kept apart from the property names.
     */
    String USER_ACCOUNT_LABEL = "platform_UserAccount";

    String CREATED_BY = "createdBy";
    String CREATED_DATE = "createdDate";
    String LAST_MODIFIED_BY = "lastModifiedBy";
    String LAST_MODIFIED_DATE = "lastModifiedDate";

    String EXPOSED_BY = "exposedBy";
    String EXPOSED_DATE = "exposedDate";
    String CHECKED_OUT = "checkedOut";

    String TYPE = "type";

}
