package emo.commonkit.image;

import emo.system.AppContext;
import java.awt.Frame;
import java.awt.image.BufferedImage;

/**
 * The class type of MediaUtil.
 */
public class MediaUtil {
    public static BufferedImage loadImage(String text, boolean flag1, Object value, boolean flag2) {
        return null;
    }

    public static String getClipboardFile(AppContext appContext, int n) {
        return null;
    }

    public static String[] chooseImages(AppContext appContext, Frame frame) {
        return null;
    }
}
