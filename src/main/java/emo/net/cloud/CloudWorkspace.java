package emo.net.cloud;

import java.util.Properties;

/**
 * The class type of CloudWorkspace.
 */
public class CloudWorkspace {
    private Properties localProperties;
    private String str;
    public CloudWorkspace(Properties a0, String a1) {
        this.localProperties = a0;
        this.str = a1;
    }
}
