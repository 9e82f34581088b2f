package emo.net.cloud;

import java.util.Properties;

/**
 * The class type of CloudConfig.
 */
public class CloudConfig {
    private static boolean enabled;
    private static Properties properties;
    private static String defaultPath;

    public static boolean isEnabled() {
        return enabled;
    }

    public static Properties getProperties() {
        return properties;
    }

    public static String getDefaultPath() {
        return defaultPath;
    }
}
