package emo.sheet;

import emo.doors.CellData;

/**
 * The cell record of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class CellRecord extends CellData {
}
