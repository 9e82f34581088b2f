package app.clip.paste;

import app.model.sheet.SheetModel;
import emo.doors.undo.Change;
import emo.interfaces.graphics.ISolidObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Moves the comments of a block of cells with the cells: a comment of a source cell is placed on
 * the matching target cell. The returned change puts them back on undo and moves them again on
 * redo.
 */
public class ObjectMover {

    /**
     * Moves the comments of rows srcRow.. (rowCount rows) and columns srcCol.. (colCount columns)
     * of the source sheet by the offset to dstRow, dstCol. Returns null when no cell has a comment.
     */
    public static Change createMoveChange(SheetModel source, SheetModel target, int srcRow, int srcCol,
            int dstRow, int dstCol, int rowCount, int colCount) {
        if (source == null) {
            return null;
        }
        final List<ISolidObject> comments = new ArrayList<>();
        final List<int[]> places = new ArrayList<>();
        for (int r = srcRow; r < srcRow + rowCount; r++) {
            for (int c = srcCol; c < srcCol + colCount; c++) {
                ISolidObject comment = source.getComment(r, c);
                if (comment != null) {
                    comments.add(comment);
                    places.add(new int[] {r, c, r + dstRow - srcRow, c + dstCol - srcCol});
                }
            }
        }
        if (comments.isEmpty()) {
            return null;
        }
        Change change = new Change() {
            @Override
            public boolean undo() {
                if (!super.undo()) {
                    return false;
                }
                place(comments, places, 0);
                return true;
            }

            @Override
            public boolean redo() {
                if (!super.redo()) {
                    return false;
                }
                place(comments, places, 2);
                return true;
            }
        };
        place(comments, places, 2);
        return change;
    }

    private static void place(List<ISolidObject> comments, List<int[]> places, int at) {
        for (int i = 0; i < comments.size(); i++) {
            comments.get(i).setCommentRow(places.get(i)[at]);
            comments.get(i).setCommentColumn(places.get(i)[at + 1]);
        }
    }
}
