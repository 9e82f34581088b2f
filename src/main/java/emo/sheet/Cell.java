package emo.sheet;

/**
 * The class type of Cell.
 */
public class Cell {
    private int value;

    public Cell(Object a0) {
    }


    public int getValue() {
        return value;
    }
}
