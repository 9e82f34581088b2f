package emo.doors;

/**
 * The base object of the spreadsheet: it keeps the values it is given and hands them back.
 */
public interface BaseObject {
    Object clone();
}
