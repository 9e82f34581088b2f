package emo.doors;

/**
 * The attribute table of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class AttributeTable {
}
