/*
 * Loads stats and logging settings from a class-path properties file and publishes the loaded
 * instance as the process-wide config through a volatile static.
 */
package config;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The app's stats and log settings. load() takes them from the class-path resource
 * app_config.properties where it exists and makes this the current config, which the tracker reads.
 */
public class AppConfig {
    public static final String RESOURCE = "/app_config.properties";

    /**
     * Null until some instance's load() runs; if load() is called on several instances, the last
     * one wins.
     */
    private static volatile AppConfig current;

    public String statsCode = "";
    public boolean enabled;
    public String logTag = "App";

    public static AppConfig current() {
        return current;
    }

    public void load() {
        Properties props = new Properties();
        try (InputStream in = AppConfig.class.getResourceAsStream(RESOURCE)) {
            if (in != null) {
                props.load(in);
            }
        } catch (IOException e) {
            // A failed read drops any entries loaded so far, so every field keeps its earlier
            // value rather than a mix of old and new.
            props.clear();
        }
        statsCode = props.getProperty("statsCode", statsCode);
        enabled = Boolean.parseBoolean(props.getProperty("enabled", String.valueOf(enabled)));
        logTag = props.getProperty("logTag", logTag);
        // Published last, so anyone reading current() sees fields that are already filled in.
        current = this;
    }
}
