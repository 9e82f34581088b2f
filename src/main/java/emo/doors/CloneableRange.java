package emo.doors;

/**
 * The cloneable range of the spreadsheet: it keeps the values it is given and hands them back.
 */
public interface CloneableRange {
    Object clone();
}
