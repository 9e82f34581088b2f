package emo.sheet;

/**
 * The edit session of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class EditSession {
}
