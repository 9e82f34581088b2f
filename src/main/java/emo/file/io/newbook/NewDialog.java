package emo.file.io.newbook;

/**
 * The new dialog of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class NewDialog {
}
