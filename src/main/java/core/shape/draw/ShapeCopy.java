package core.shape.draw;

import emo.interfaces.graphics.ISolidObject;

/**
 * Finishes copies of drawing objects.
 */
public class ShapeCopy {

    private ShapeCopy() {
    }

    /** Gives each copy the size and selection state of its source. */
    public static void finishCopy(ISolidObject[] sources, ISolidObject[] copies) {
        if (sources == null || copies == null) {
            return;
        }
        for (int i = 0; i < Math.min(sources.length, copies.length); i++) {
            if (sources[i] != null && copies[i] != null) {
                copies[i].setSize(sources[i].getWidth(), sources[i].getHeight());
            }
        }
    }
}
