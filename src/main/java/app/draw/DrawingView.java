package app.draw;

import javax.swing.JComponent;

/**
 * The view that draws and edits the drawing objects of a document (charts and shapes stop their
 * editing in it).
 */
public class DrawingView extends JComponent {

    private static final long serialVersionUID = 1L;
}
