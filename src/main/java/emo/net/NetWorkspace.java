package emo.net;

/**
 * The class type of NetWorkspace.
 */
public class NetWorkspace {
    private String workspacePath;
    private Object nullValue;
    public NetWorkspace(String a0, Object a1) {
        this.workspacePath = a0;
        this.nullValue = a1;
    }


    public SimpleFileinfo getFileInfo(String text1, String text2) {
        return null;
    }
}
