/*
 * Queries and deletes PersistentSetting entities by their userId, application and key properties.
 * It builds where clauses with the statement builder's eq and and helpers on top of the graph CRUD
 * support.
 */
package com.pb.spectrum.platform.server.config.persistence.neo4j.setting;

import static com.pb.spectrum.api.persistence.query.StatementBuilder.and;
import static com.pb.spectrum.api.persistence.query.StatementBuilder.eq;

import com.pb.spectrum.api.persistence.query.Delete;
import com.pb.spectrum.api.persistence.query.Select;
import com.pb.spectrum.platform.server.config.persistence.neo4j.impl.GraphCrudPersistenceManagerSupport;

import java.util.List;

public class PersistentSettingPersistenceManager extends GraphCrudPersistenceManagerSupport<PersistentSetting, String> {
	/**
	 * These constants are the property names that the where clauses compare against.
	 */
	public static final String USER_ID = "userId";
	public static final String APPLICATION = "application";
	public static final String KEY = "key";

	public PersistentSettingPersistenceManager() {
		super(PersistentSetting.class);
	}

	public PersistentSetting findByUserAndApplicationAndKey(String currentUser, String application, String key) {
		Select select = createSelect().where(and(
				eq(USER_ID, currentUser),
				eq(APPLICATION, application),
				eq(KEY, key)));
		// findBySelect returns a single entity for the three-way match.
		// Neo4jSettingPersistenceManager treats a null result as a missing setting.
		return findBySelect(select);
	}

	public List<PersistentSetting> findAllByUserAndApplication(String currentUser, String application) {
		Select select = createSelect().where(and(
				eq(USER_ID, currentUser),
				eq(APPLICATION, application)));
		return findAllBySelect(select);
	}

	public void deleteAll(String username) {
		Delete delete = createDelete().where(and(
				eq(USER_ID, username)));
		// The and wraps a single condition, so every setting whose userId equals the argument is
		// deleted, whatever its application or key.
		delete(delete);
	}
}
