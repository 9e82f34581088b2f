package emo.net;

/**
 * The class type of NetWorkspace.
 */
public class NetWorkspace {
    public NetWorkspace(String a0, Object a1) {
    }


    public SimpleFileinfo getFileInfo(String text1, String text2) {
        return null;
    }
}
