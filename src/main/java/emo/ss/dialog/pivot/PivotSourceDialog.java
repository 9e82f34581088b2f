package emo.ss.dialog.pivot;

/**
 * The class type of PivotSourceDialog.
 */
public class PivotSourceDialog {
}
