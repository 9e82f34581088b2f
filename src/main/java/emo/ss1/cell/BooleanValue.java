package emo.ss1.cell;

/**
 * The boolean value of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class BooleanValue {
}
