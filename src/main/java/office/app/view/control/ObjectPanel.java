package office.app.view.control;

import javax.swing.JPanel;

/**
 * Panel that shows an embedded object, such as a chart or control, on top of a sheet view. Key
 * handling treats focus inside it as object focus.
 */
public class ObjectPanel extends JPanel {

    private Object content;

    public ObjectPanel() {
        super(null);
        setOpaque(false);
    }

    public Object getContent() {
        return content;
    }

    public void setContent(Object content) {
        this.content = content;
        repaint();
    }
}
