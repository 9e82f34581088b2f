package emo.sheet;

import emo.doors.CellData;

/**
 * The class type of ObjectCell.
 */
public class ObjectCell extends CellData {
}
