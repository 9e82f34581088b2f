package emo.commonkit.image;

import emo.system.AppContext;
import java.awt.Frame;
import java.awt.image.BufferedImage;

/**
 * Images: the media util class keeps the image values it is given.
 */
public class MediaUtil {

    /** The image in the file at path {@code path}, or null when it can't be read as an image. */
    public static BufferedImage loadImage(String path, boolean flag, Object value, boolean otherFlag) {
        if (path == null) {
            return null;
        }
        try {
            return javax.imageio.ImageIO.read(new java.io.File(path));
        } catch (java.io.IOException | RuntimeException e) {
            return null;
        }
    }

    /** The path of the (first) file copied to the system clipboard, or null when it holds no file. */
    public static String getClipboardFile(AppContext appContext, int n) {
        try {
            java.awt.datatransfer.Transferable t = java.awt.Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
            if (t != null && t.isDataFlavorSupported(java.awt.datatransfer.DataFlavor.javaFileListFlavor)) {
                java.util.List<?> files = (java.util.List<?>) t.getTransferData(java.awt.datatransfer.DataFlavor.javaFileListFlavor);
                return files.isEmpty() ? null : String.valueOf(files.get(0));
            }
        } catch (java.awt.datatransfer.UnsupportedFlavorException | java.io.IOException | RuntimeException e) {
            // no file on the clipboard, or the clipboard is busy
        }
        return null;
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

}
