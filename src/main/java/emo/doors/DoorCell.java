package emo.doors;

/**
 * The door cell of the spreadsheet: an element whose attribute indexes (in an attribute library)
 * can be set at once, such as a text element of a cell.
 */
public interface DoorCell {

    /** Sets the attribute index (and the format index when not -1) kept in the library. */
    void setIndexes(AttrLibrary library, int attrIndex, int formatIndex, int extra);
}
