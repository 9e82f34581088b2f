package emo.sheet;

/**
 * The defined names of a workbook, by index.
 */
public interface SheetNameTable {

    /** The index of a defined name, or -1. */
    int indexOf(String name);

    /** The defined name at an index, or null. */
    String nameAt(int index);

    /** Lists a name a formula uses before it is defined; gives its index. */
    int addName(String name);
}
