package app.shape.object;

/**
 * Class canvas used by the sheet program.
 */
public class Canvas extends app.shape.canvas.CanvasView {
    int width;
    int height;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
