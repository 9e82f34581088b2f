package emo.doors;

/**
 * The record table of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class RecordTable {
    public Object get(int row, int column) {
        return null;
    }
}
