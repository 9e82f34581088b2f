package emo.net.cloud;

import java.util.Properties;

/**
 * Stand-in for the share and online services, which this program lacks: the cloud config class
 * keeps what it is given and reports it back; nothing is sent.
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
