package emo.doors;

/**
 * The class type of DoorCell.
 */
public class DoorCell extends CellData {
}
