package emo.sheet;

import emo.doors.CellData;

/**
 * The class type of CellRecord.
 */
public class CellRecord extends CellData {
}
