package app.shape.canvas;

/**
 * Class canvas view used by the sheet program.
 */
public class CanvasView {
}
