package emo.doors;

/**
 * The door cell of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class DoorCell extends CellData {
}
