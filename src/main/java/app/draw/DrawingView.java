package app.draw;

/**
 * Drawing view.
 */
public class DrawingView {


}
