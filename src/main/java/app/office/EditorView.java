package app.office;

/**
 * Class editor view used by the sheet program.
 */
public class EditorView {
    boolean changed;

    public void setChanged(boolean flag) {
        this.changed = flag;
    }
}
