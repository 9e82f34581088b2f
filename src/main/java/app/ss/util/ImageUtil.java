package app.ss.util;

import emo.interfaces.graphics.ISolidObject;
import java.awt.Image;

/**
 * Class image util used by the sheet program.
 */
public class ImageUtil {
    public static Object describe(ISolidObject[] sobjs, boolean flag) {
        return null;
    }

    public void encodeImage(Image image) {
    }

    public void saveImage(Image image, String stringValue) {
    }

    public static String getDescription(ISolidObject solidObject) {
        return null;
    }

    public static boolean isChartSelected(ISolidObject solidObject) {
        return false;
    }

    public void createImage(ISolidObject[] iSolidObjects, boolean flag) {
    }

    public void toImage(ISolidObject[] iSolidObjects, boolean flag) {
    }
}
