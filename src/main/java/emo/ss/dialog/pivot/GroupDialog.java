package emo.ss.dialog.pivot;

/**
 * The class type of GroupDialog.
 */
public class GroupDialog {
}
