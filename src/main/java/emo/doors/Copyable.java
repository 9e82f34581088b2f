package emo.doors;

/**
 * The copyable of the spreadsheet: it keeps the values it is given and hands them back.
 */
public interface Copyable {
    Object clone();
}
