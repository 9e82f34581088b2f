package emo.doors;

/**
 * The storable of the spreadsheet: it keeps the values it is given and hands them back.
 */
public interface Storable {
}
