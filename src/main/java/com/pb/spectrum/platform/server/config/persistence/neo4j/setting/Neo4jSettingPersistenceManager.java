/*
 * Maps user settings between the public Setting key/value type and PersistentSetting records,
 * which are scoped by user name and application. Storage is delegated to
 * PersistentSettingPersistenceManager. Lookups go through the private helpers and convert each
 * record back to a Setting that carries only key and value. The delegate must be injected through
 * setPersistenceManager before any other call.
 */
package com.pb.spectrum.platform.server.config.persistence.neo4j.setting;

import com.pb.spectrum.api.setting.Setting;
import com.pb.spectrum.platform.server.config.persistence.api.setting.SettingPersistenceManager;

import java.util.ArrayList;
import java.util.List;

public class Neo4jSettingPersistenceManager implements SettingPersistenceManager {
	private PersistentSettingPersistenceManager persistenceManager;

	public void setPersistenceManager(PersistentSettingPersistenceManager persistenceManager) {
		this.persistenceManager = persistenceManager;
	}

	@Override
	public void save(String username, String application, Setting setting) {
		// This is an upsert. An existing record for the same user, application and key is reused
		// and only its value is replaced, so repeated saves do not create a second record. If no
		// record exists, a new one is built.
		PersistentSetting settingPersistent = findSetting(username, application, setting.getKey());
		if (settingPersistent == null) {
			settingPersistent = new PersistentSetting(username, application, setting.getKey(), setting.getValue());
		} else {
			settingPersistent.setValue(setting.getValue());
		}
		persistenceManager.save(settingPersistent);
	}

	@Override
	public Setting findByApplicationAndKey(String username, String application, String key) {
		PersistentSetting persistentSetting = findSetting(username, application, key);
		if (persistentSetting != null) {
			return convert(persistentSetting);
		}
		// A missing setting yields null rather than an exception.
		return null;
	}

	@Override
	public List<Setting> findByApplication(String username, String application) {
		// An empty result from the delegate produces an empty list, not null.
		List<Setting> settings = new ArrayList<>();
		for (PersistentSetting persistentSetting : findSettings(username, application)) {
			settings.add(convert(persistentSetting));
		}
		return settings;
	}

	@Override
	public void delete(String username, String application, String key) {
		// Deletes by the found record's id, and a missing setting is ignored without error.
		PersistentSetting settingPersistent = persistenceManager.findByUserAndApplicationAndKey(username, application, key);
		if (settingPersistent != null) {
			persistenceManager.deleteById(settingPersistent.getId());
		}
	}

	@Override
	public void deleteAll(String username) {
		// Removes every setting of the user across all applications and keys.
		persistenceManager.deleteAll(username);
	}

	private PersistentSetting findSetting(String currentUser, String application, String key) {
		return persistenceManager.findByUserAndApplicationAndKey(currentUser, application, key);
	}

	private List<PersistentSetting> findSettings(String currentUser, String application) {
		return persistenceManager.findAllByUserAndApplication(currentUser, application);
	}

	private Setting convert(PersistentSetting persistentSetting) {
		return new Setting(persistentSetting.getKey(), persistentSetting.getValue());
	}
}
