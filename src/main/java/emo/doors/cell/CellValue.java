package emo.doors.cell;

/**
 * The cell value of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class CellValue {
}
