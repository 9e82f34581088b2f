package app.sheet.dialog.paste;

import app.model.sheet.Workbook;
import emo.doors.CellRange;
import emo.sheet.layout.DoorLayoutUtil;
import java.awt.Frame;
import java.util.Vector;
import javax.swing.JOptionPane;

/**
 * The dialog of "insert copied cells": shift the cells right or down.
 */
public class PasteDoorDialog {

    /** Set when the dialog was closed without a choice. */
    public static boolean cancelled;
    /** The change that inserts the cells, or null when it could not be made. */
    public static Object result;
    /** true when the cells are shifted down, false when right. */
    public static boolean rowMode;

    private final Frame owner;
    private final Workbook book;
    private final Vector ranges = new Vector();

    public PasteDoorDialog(Frame owner, Workbook book, int srcRow, int srcCol, int rows, int cols,
            int startRow, int startCol, boolean sameSheet) {
        this.owner = owner;
        this.book = book;
        ranges.add(new CellRange(startRow, startCol, startRow + rows - 1, startCol + cols - 1));
    }

    /** Asks whether to shift cells right or down and makes the insert change. */
    public void show() {
        cancelled = false;
        result = null;
        Object[] options = {"\u6d3b\u52a8\u5355\u5143\u683c\u53f3\u79fb", "\u6d3b\u52a8\u5355\u5143\u683c\u4e0b\u79fb"};
        int choice = JOptionPane.showOptionDialog(owner, "\u63d2\u5165\u7c98\u8d34", "\u63d2\u5165\u7c98\u8d34",
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[1]);
        if (choice != 0 && choice != 1) {
            cancelled = true;
            return;
        }
        rowMode = choice == 1;
        if (DoorLayoutUtil.mergeDoorsInDirection(book, rowMode ? 1 : 0, ranges)) {
            result = book.createDoorChange(false, rowMode, ranges);
        }
    }
}
