package emo.doors;

/**
 * The formats of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class Formats {
}
