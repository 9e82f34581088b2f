package emo.sheet;

import emo.doors.CellData;

/**
 * The class type of AttributedCell.
 */
public class AttributedCell extends CellData {
}
