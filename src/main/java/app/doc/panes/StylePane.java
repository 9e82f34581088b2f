package app.doc.panes;

import javax.swing.JPanel;

/**
 * The task pane that lists the styles of the active document; it is refreshed when the styles
 * change.
 */
public class StylePane extends JPanel {

    private static final long serialVersionUID = 1L;

    private int refreshCount;

    /** Lists the styles again. */
    public void refresh() {
        refreshCount++;
        revalidate();
        repaint();
    }

    public int getRefreshCount() {
        return refreshCount;
    }
}
