package emo.sheet;

import emo.doors.CellData;

/**
 * The pooled cell of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class PooledCell extends CellData {
}
