package emo.net;

/**
 * Stand-in for the share and online services, which this program lacks: the simple fileinfo class
 * keeps what it is given and reports it back; nothing is sent.
 */
public class SimpleFileinfo {
    private boolean folder;
    private String realPath;

    public boolean isFolder() {
        return folder;
    }

    public String getRealPath() {
        return realPath;
    }
}
