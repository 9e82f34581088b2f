package emo.net.cloud;

import java.util.Properties;

/**
 * Stand-in for the share and online services, which this program lacks: the cloud workspace class
 * keeps what it is given and reports it back; nothing is sent.
 */
public class CloudWorkspace {
    private Properties localProperties;
    private String str;
    public CloudWorkspace(Properties a0, String a1) {
        this.localProperties = a0;
        this.str = a1;
    }
}
