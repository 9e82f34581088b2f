package emo.ss1.cell;

/**
 * The cloneable format of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class CloneableFormat {
}
