package emo.net;

/**
 * The class type of SimpleFileinfo.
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
