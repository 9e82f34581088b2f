package emo.net.cloud;

import java.util.Properties;

/**
 * The class type of CloudWorkspace.
 */
public class CloudWorkspace {
    public CloudWorkspace(Properties a0, String a1) {
    }
}
