package emo.doors;

/**
 * The class type of CopyableCell.
 */
public class CopyableCell extends CellData {
}
