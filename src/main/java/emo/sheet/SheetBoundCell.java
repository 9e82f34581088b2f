package emo.sheet;

import emo.doors.CellData;

/**
 * The sheet bound cell of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class SheetBoundCell extends CellData {
}
