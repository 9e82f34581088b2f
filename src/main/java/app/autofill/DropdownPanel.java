package app.autofill;

import emo.doors.undo.Change;

/**
 * The undo step of a text reflow: the reflow that wrote the lines and how many lines it wrote.
 */
public class DropdownPanel extends Change {

    private final CellTextReflow reflow;
    private final int lineCount;

    public DropdownPanel(CellTextReflow reflow, int lineCount) {
        this.reflow = reflow;
        this.lineCount = lineCount;
    }

    public CellTextReflow getReflow() {
        return reflow;
    }

    public int getLineCount() {
        return lineCount;
    }
}
