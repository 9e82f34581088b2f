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

    /** The image in the file at path text, or null when it can't be read as an image. */
    public static BufferedImage loadImage(String text, boolean flag1, Object value, boolean flag2) {
        if (text == null) {
            return null;
        }
        try {
            return javax.imageio.ImageIO.read(new java.io.File(text));
        } catch (java.io.IOException | RuntimeException e) {
            return null;
        }
    }

    public static String getClipboardFile(AppContext appContext, int n) {
        return clipboardFileByKey.get(Arrays.asList(appContext, n));
    }

    /** Asks for picture files (several may be chosen); their paths, or null when cancelled. */
    public static String[] chooseImages(AppContext appContext, Frame frame) {
        javax.swing.JFileChooser chooser = new javax.swing.JFileChooser();
        chooser.setMultiSelectionEnabled(true);
        chooser.setFileFilter(new javax.swing.filechooser.FileNameExtensionFilter("Pictures",
                javax.imageio.ImageIO.getReaderFileSuffixes()));
        if (chooser.showOpenDialog(frame) != javax.swing.JFileChooser.APPROVE_OPTION) {
            return null;
        }
        java.io.File[] files = chooser.getSelectedFiles();
        if (files == null || files.length == 0) {
            files = chooser.getSelectedFile() == null ? new java.io.File[0] : new java.io.File[] {chooser.getSelectedFile()};
        }
        String[] paths = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            paths[i] = files[i].getPath();
        }
        return paths.length == 0 ? null : paths;
    }

    /** Records the answer {@link #getClipboardFile} gives for these arguments. */
    public static void putClipboardFile(AppContext appContext, int n, String text) {
        clipboardFileByKey.put(Arrays.asList(appContext, n), text);
    }
}
