package office.pane.task;

import javax.swing.JPanel;

/**
 * A pane of the task sidebar, such as the clip art pane. Its type tells which content it shows.
 */
public class TaskPane extends JPanel {

    private int type;

    public TaskPane() {
        super();
    }

    public TaskPane(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
        refresh();
    }

    /** Lays the pane out again and repaints it. */
    public void refresh() {
        revalidate();
        repaint();
    }
}
