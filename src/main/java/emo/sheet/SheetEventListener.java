package emo.sheet;

/**
 * The sheet event listener of the spreadsheet: it keeps the values it is given and hands them
 * back.
 */
public interface SheetEventListener {
}
