package emo.ebeans.taskpane;

/** A panel of the task pane (the side pane of the main window), refreshed when its content changes. */
public interface ITaskPanel {

    /** Shows the panel's content again; a panel that shows nothing changing keeps it. */
    default void refreshPanel() {
    }
}
