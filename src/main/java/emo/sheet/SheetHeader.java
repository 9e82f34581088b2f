package emo.sheet;

/**
 * The first fields of a sheet: its default style index and its position in the workbook.
 */
public abstract class SheetHeader {

    /** The style index of the sheet's cells that have no style of their own (-1 for none). */
    public int defaultStyleIndex = -1;
    /** The position of the sheet in its workbook. */
    public int sheetIndex;
}
