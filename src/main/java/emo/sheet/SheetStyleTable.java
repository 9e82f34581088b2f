package emo.sheet;

/**
 * The class type of SheetStyleTable.
 */
public class SheetStyleTable {
}
