package emo.doors;

/**
 * The attribute library of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class AttributeLibrary {
}
