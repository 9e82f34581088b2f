package app.sheet.control.keys;

import app.sheet.layout.InputController;

/**
 * The keyboard modes of a sheet view, read by the cursor moves: End mode and the input mode come
 * from the view's input controller (whose status bar shows them); the mark tells that the add
 * mode (mode 2) has already started a new range. The saved column is where vertical moves
 * return to.
 */
public class KeyState {

    private static int savedColumn;

    private final InputController input;
    private boolean marked;

    public KeyState(InputController input) {
        this.input = input;
    }

    /** Whether End was pressed and the next arrow moves to the edge of the data. */
    public boolean isEndMode() {
        return input != null && input.isEnd();
    }

    public void clearEndMode() {
        if (input != null) {
            input.clearEnd();
        }
    }

    /** The input mode: 2 is the add mode of Shift+F8. */
    public int getMode() {
        return input == null ? 0 : input.getMode();
    }

    public boolean isMarked() {
        return marked;
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
    }

    public static int getSavedColumn() {
        return savedColumn;
    }

    public static void setSavedColumn(int column) {
        savedColumn = column;
    }
}
