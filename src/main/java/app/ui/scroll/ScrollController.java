package app.ui.scroll;

import java.awt.Point;

/**
 * Class scroll controller used by the sheet program.
 */
public class ScrollController {
    Point origin;

    public Point getOrigin() {
        return origin;
    }

    public void setOrigin(int x, int y) {
    }
}
