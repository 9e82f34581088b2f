package emo.commonkit.image;

import emo.system.AppContext;
import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Images: the media util class keeps the image values it is given.
 */
public class MediaUtil {
    private static final Map<Object, String> clipboardFileByKey = new HashMap<>();

    public static BufferedImage loadImage(String text, boolean flag1, Object value, boolean flag2) {
        return null;
    }

    public static String getClipboardFile(AppContext appContext, int n) {
        return clipboardFileByKey.get(Arrays.asList(appContext, n));
    }

    public static String[] chooseImages(AppContext appContext, Frame frame) {
        return null;
    }

    /** Records the answer {@link #getClipboardFile} gives for these arguments. */
    public static void putClipboardFile(AppContext appContext, int n, String text) {
        clipboardFileByKey.put(Arrays.asList(appContext, n), text);
    }
}
