package app.core.object.view;

import javax.swing.JComponent;

/**
 * The component a document view draws its objects into (made by name through the class loader).
 */
public class ViewComponent extends JComponent {

    private static final long serialVersionUID = 1L;
}
