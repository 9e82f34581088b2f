package app.ss.util;

import emo.interfaces.graphics.ISolidObject;
import java.awt.Image;

/**
 * Class image util used by the sheet program.
 */
public class ImageUtil {
    public static Object describe(ISolidObject[] iSolidObjects, boolean flag) {
        return null;
    }

    public void encodeImage(Image image) {
    }

    public void saveImage(Image image, String stringValue) {
    }

    public static String getDescription(ISolidObject iSolidObject) {
        return null;
    }

    public static boolean isChartSelected(ISolidObject iSolidObject) {
        return false;
    }

    public static Image createImage(ISolidObject[] iSolidObjects, boolean flag) {
        return null;
    }

    public static Image toImage(ISolidObject[] iSolidObjects, boolean flag) {
        return null;
    }
}
