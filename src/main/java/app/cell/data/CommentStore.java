package app.cell.data;

import app.cell.comment.ClipPasteHelper;
import app.cell.comment.DocFlags;
import app.core.sheet.Sheet;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import emo.doors.undo.Change;
import emo.interfaces.graphics.ISolidObject;

/**
 * Which cells of a sheet have comments and which comment object shows each, kept in the sheet's
 * drawing layer. Adding and deleting give the change that undoes them.
 */
public class CommentStore {

    /** The undo step of adding or removing one cell's comment. */
    static final class CommentChange extends Change {
        private final DocFlags layer;
        private final int row;
        private final int col;
        private final int number;
        private final boolean added;

        CommentChange(DocFlags layer, int row, int col, int number, boolean added) {
            this.layer = layer;
            this.row = row;
            this.col = col;
            this.number = number;
            this.added = added;
        }

        private void set(boolean present) {
            if (present) {
                layer.addComment(row, col, number);
            } else {
                layer.removeComment(row, col);
            }
            place(layer, number, present);
        }

        @Override
        public boolean undo() {
            if (!super.undo()) {
                return false;
            }
            set(!added);
            return true;
        }

        @Override
        public boolean redo() {
            if (!super.redo()) {
                return false;
            }
            set(added);
            return true;
        }
    }

    /**
     * Puts the comment's object (number) among the objects the sheet's drawing layer shows, or
     * takes it out: a removed comment is no longer painted, also while View, Show Comments is on.
     */
    private static void place(DocFlags layer, int number, boolean present) {
        ISolidObject object = number < 0 ? null : layer.getObject(number);
        if (object != null && layer.getMediator() != null && layer.getMediator().getModel() instanceof ClipPasteHelper) {
            java.util.List<ISolidObject> shown = ((ClipPasteHelper) layer.getMediator().getModel()).layerList();
            shown.remove(object);
            if (present) {
                shown.add(object);
            }
        }
    }

    private static DocFlags layerOf(SheetModel sheet) {
        return sheet == null ? null : sheet.getObjectLayer();
    }

    /** Records the comment (object {@code number}) of the cell on sheet {@code sheetIndex}. */
    public static Change addComment(Workbook book, int sheetIndex, int row, int col, int number) {
        return addComment(book.getSheet(sheetIndex), row, col, number);
    }

    public static Change addComment(Object sheet, int sheetIndex, int row, int col, int number) {
        if (sheet instanceof Workbook) {
            return addComment((Workbook) sheet, sheetIndex, row, col, number);
        }
        return sheet instanceof SheetModel ? addComment((SheetModel) sheet, row, col, number) : new Change();
    }

    private static Change addComment(SheetModel sheet, int row, int col, int number) {
        DocFlags layer = layerOf(sheet);
        if (layer == null) {
            return new Change();
        }
        layer.addComment(row, col, number);
        return new CommentChange(layer, row, col, number, true);
    }

    /** Removes the comments of the cells row1..row2 x col1..col2. */
    public static Change deleteComments(Sheet sheet, int row1, int col1, int row2, int col2, int flags) {
        emo.doors.undo.ChangeList changes = new emo.doors.undo.ChangeList();
        DocFlags layer = sheet == null ? null : sheet.getObjectLayer();
        if (layer != null) {
            for (int[] c : layer.getAllCommentCells()) {
                if (c[0] >= row1 && c[0] <= row2 && c[1] >= col1 && c[1] <= col2) {
                    int number = c.length > 2 ? c[2] : -1;
                    layer.removeComment(c[0], c[1]);
                    place(layer, number, false);
                    changes.add(new CommentChange(layer, c[0], c[1], number, false));
                }
            }
        }
        changes.end();
        return changes;
    }

    public static boolean hasComments(Object sheet) {
        DocFlags layer = sheet instanceof SheetModel ? layerOf((SheetModel) sheet)
                : sheet instanceof Sheet ? ((Sheet) sheet).getObjectLayer() : null;
        return layer != null && layer.hasComments();
    }

    /** True when the cell has a comment (its red mark shows). */
    public static boolean isMarkedCell(Object sheet, int row, int col) {
        DocFlags layer = sheet instanceof SheetModel ? layerOf((SheetModel) sheet)
                : sheet instanceof Sheet ? ((Sheet) sheet).getObjectLayer() : null;
        return layer != null && layer.hasComment(row, col);
    }

    public static int getCommentNumber(SheetModel sheet, int row, int col) {
        DocFlags layer = layerOf(sheet);
        return layer == null ? -1 : layer.getCommentNumber(row, col);
    }

    public static ISolidObject getCommentObject(Workbook book, SheetModel sheet, int number) {
        DocFlags layer = layerOf(sheet);
        return layer == null || number < 0 ? null : layer.getObject(number);
    }
}
