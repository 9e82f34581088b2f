package emo.sheet;

/**
 * The class type of SheetEvent.
 */
public class SheetEvent {
    private Object sheet;
    private int startRow;
    private int endRow;
    private int startColumn;
    private int endColumn;
    private int type;
    private Object targetSheet;

    public Object getSheet() {
        return sheet;
    }

    public int getStartRow() {
        return startRow;
    }

    public int getEndRow() {
        return endRow;
    }

    public int getStartColumn() {
        return startColumn;
    }

    public int getEndColumn() {
        return endColumn;
    }

    public int getType() {
        return type;
    }

    public Object getTargetSheet() {
        return targetSheet;
    }
}
