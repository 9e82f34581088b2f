package app.clip.paste;

/**
 * Cell range.
 */
public class CellRange {

    public int row;
    public Object column;
    public Object rowCount;
    public Object columnCount;
}
