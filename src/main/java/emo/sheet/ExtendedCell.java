package emo.sheet;

/**
 * The extended cell of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class ExtendedCell {
}
