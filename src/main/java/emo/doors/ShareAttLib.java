package emo.doors;

/**
 * The share att lib of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class ShareAttLib extends AttributeLibrary {
}
