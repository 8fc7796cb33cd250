/*
 * Every call is scoped to a username and an application. save takes a Setting, the single lookup
 * and delete add a key, and deleteAll takes only the username.
 */
package com.pb.spectrum.platform.server.config.persistence.api.setting;

import com.pb.spectrum.api.setting.Setting;

import java.util.List;

/**
 * Stores settings per user, application and key.
 */
public interface SettingPersistenceManager {

    void save(String username, String application, Setting setting);

    Setting findByApplicationAndKey(String username, String application, String key);

    List<Setting> findByApplication(String username, String application);

    void delete(String username, String application, String key);

    void deleteAll(String username);
}
