package app.cell.comment;

import app.model.sheet.SheetModel;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JOptionPane;

/**
 * The comments of a workbook's cells: their text, and the mark on the cell that the sheet's
 * comment flags keep (Insert, Comment).
 */
public class CommentManager {

    private final Map<String, String> texts = new HashMap<String, String>();

    /** Asks the comment's text and adds it to the cell; false when cancelled. */
    public boolean addComment(SheetModel sheet, int row, int col) {
        String text = JOptionPane.showInputDialog(null, "Comment:", getText(sheet, row, col));
        if (text == null) {
            return false;
        }
        setComment(sheet, row, col, text);
        return true;
    }

    /** Sets the comment text of a cell and marks the cell as having one. */
    public void setComment(SheetModel sheet, int row, int col, String text) {
        texts.put(key(sheet, row, col), text);
        DocFlags flags = sheet.getCommentFlags();
        if (flags != null) {
            flags.addComment(row, col);
        }
        sheet.fireChanged();
    }

    /** The comment text of a cell, or null. */
    public String getText(SheetModel sheet, int row, int col) {
        return texts.get(key(sheet, row, col));
    }

    private static String key(SheetModel sheet, int row, int col) {
        return System.identityHashCode(sheet) + ":" + row + ":" + col;
    }
}
