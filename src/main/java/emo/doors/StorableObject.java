package emo.doors;

/**
 * The storable object of the spreadsheet: it keeps the values it is given and hands them back.
 */
public interface StorableObject {
}
