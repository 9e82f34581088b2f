package emo.interfaces.graphics;

import emo.doors.AttributeLibrary;
import java.awt.Color;

/**
 * The fill or the line of a drawing object: the colour it is drawn in. The object keeps the row
 * and index of its attributes in the shared attribute library; this info holds their values.
 */
public class ShapeAttrInfo implements Cloneable {
    private Color color;
    private boolean applied;

    /** A copy of the info, for a copy of its object. */
    ShapeAttrInfo copy() {
        try {
            return (ShapeAttrInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public Color getColor() {
        return color;
    }

    /**
     * Sets the colour of the attributes at row and index of the library; gives the library index
     * that now holds them (the same one).
     */
    public int withColor(AttributeLibrary lib, int row, int index, Color color) {
        this.color = color;
        return index;
    }

    /** Takes the attributes at row and index of the library as the object's own (inherited or not). */
    public void applyAttributes(AttributeLibrary lib, int row, int index, boolean inherited) {
        this.applied = !inherited;
    }

    /**
     * Gives the object its own copy of the line attributes at row and index of the library (a
     * pasted object); the library index that holds the copy (the same one here).
     */
    public int updateLineLib(AttributeLibrary lib, int row, int index, boolean inherited) {
        applyAttributes(lib, row, index, inherited);
        return index;
    }

    /** The same as {@link #updateLineLib} for the fill attributes. */
    public int copyFill(AttributeLibrary lib, int row, int index, boolean inherited) {
        applyAttributes(lib, row, index, inherited);
        return index;
    }

    /** Whether the attributes were applied to the object itself. */
    public boolean isApplied() {
        return applied;
    }
}
