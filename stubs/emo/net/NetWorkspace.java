package emo.net;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the share and online services, which this program lacks: the net workspace class
 * keeps what it is given and reports it back; nothing is sent.
 */
public class NetWorkspace {
    private final Map<Object, SimpleFileinfo> fileInfoByKey = new HashMap<>();

    private String workspacePath;
    private Object nullValue;
    public NetWorkspace(String workspacePath, Object nullValue) {
        this.workspacePath = workspacePath;
        this.nullValue = nullValue;
    }


    public SimpleFileinfo getFileInfo(String text1, String text2) {
        return fileInfoByKey.get(Arrays.asList(text1, text2));
    }

    /** Records the answer {@link #getFileInfo} gives for these arguments. */
    public void putFileInfo(String text1, String text2, SimpleFileinfo simpleFileinfo) {
        fileInfoByKey.put(Arrays.asList(text1, text2), simpleFileinfo);
    }
}
