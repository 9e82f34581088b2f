package emo.sheet;

/**
 * The class type of CellRecord.
 */
public class CellRecord {
}
