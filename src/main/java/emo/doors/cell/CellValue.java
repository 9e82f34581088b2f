package emo.doors.cell;

/**
 * The class type of CellValue.
 */
public class CellValue {
}
