package app.draw;

/**
 * The view that draws and edits the drawing objects of a document (charts and shapes stop their
 * editing in it).
 */
public class DrawingView extends app.shape.BaseShapeView {
}
