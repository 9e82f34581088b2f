package app.slides.view;

import java.util.Vector;

/**
 * Class shape editor used by the sheet program.
 */
public class ShapeEditor {
    Vector selection;

    public void refreshSelection() {
    }

    public Vector getSelection() {
        return selection;
    }

    public void deleteSelection() {
    }
}
