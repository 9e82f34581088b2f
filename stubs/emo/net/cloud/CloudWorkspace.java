package emo.net.cloud;

import java.util.Properties;

/**
 * Stand-in for the share and online services, which this program lacks: the cloud workspace class
 * keeps what it is given and reports it back; nothing is sent.
 */
public class CloudWorkspace extends emo.net.NetWorkspace {
    private Properties localProperties;
    private String str;
    public CloudWorkspace(Properties localProperties, String workspacePath) {
        super(workspacePath, localProperties);
        this.localProperties = localProperties;
        this.str = workspacePath;
    }

    private final java.util.List<emo.net.SimpleFileinfo> opened = new java.util.ArrayList<>();

    /** Opens a file of the workspace (its local copy, by its real path) as a document. */
    public void openFile(emo.system.AppContext context, emo.net.SimpleFileinfo file) {
        opened.add(file);
        if (context != null && file.getRealPath() != null) {
            context.launcher.openFile(file.getRealPath(), 1, 1, "");
        }
    }

    public java.util.List<emo.net.SimpleFileinfo> getOpened() {
        return opened;
    }
}
