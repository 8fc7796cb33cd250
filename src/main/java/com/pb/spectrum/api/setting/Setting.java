package com.pb.spectrum.api.setting;

/**
 * A key and its value, as handed to and returned by the setting persistence manager.
 */
public class Setting {

    private final String key;

    private final String value;

    public Setting(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
