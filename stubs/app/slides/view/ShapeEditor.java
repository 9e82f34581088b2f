package app.slides.view;

import java.util.Vector;

/**
 * Stand-in for the slides program, which this project does not hold: ShapeEditor keeps the state callers
 * set and answers from it; it does no work of that host.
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

    public void selectAll() {
    }
}
