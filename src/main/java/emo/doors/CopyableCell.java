package emo.doors;

/**
 * The copyable cell of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class CopyableCell extends CellData {
}
