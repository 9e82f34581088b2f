package emo.ss.dialog.pivot;

/**
 * The group dialog class of the spreadsheet: it keeps the choices it is given and hands them back.
 */
public class GroupDialog {
}
