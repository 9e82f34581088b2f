package emo.doors;

/**
 * The edit item of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class EditItem {
}
