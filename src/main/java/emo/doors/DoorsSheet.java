package emo.doors;

/**
 * The doors sheet of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class DoorsSheet {
}
