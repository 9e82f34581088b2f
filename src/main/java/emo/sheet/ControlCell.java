package emo.sheet;

import emo.doors.CellData;

/**
 * The class type of ControlCell.
 */
public class ControlCell extends CellData {
}
