package emo.doors;

/**
 * The object map of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class ObjectMap {
}
