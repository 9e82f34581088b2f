package emo.doors;

/**
 * The color index of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class ColorIndex {
}
