package app.clip.paste;

import app.common.layout.LayoutUtil;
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
        // the sheets' comment lists follow, and on another sheet the comments' objects go to its drawing
        Change change = new Change() {
            @Override
            public boolean undo() {
                if (!super.undo()) {
                    return false;
                }
                place(target, source, comments, places, 0);
                return true;
            }

            @Override
            public boolean redo() {
                if (!super.redo()) {
                    return false;
                }
                place(source, target, comments, places, 2);
                return true;
            }
        };
        place(source, target, comments, places, 2);
        return change;
    }

    /**
     * Moves the objects the cells of the block hold (a chart put in a cell) by the offset to
     * dstRow, dstCol, as the comments go; the target cells' own objects go. Returns null when no
     * cell of either block holds one (a chart that is the cell's value goes with the cell).
     */
    public static Change createHeldObjectsChange(SheetModel source, SheetModel target, int srcRow, int srcCol,
            int dstRow, int dstCol, int rowCount, int colCount) {
        emo.doors.undo.ChangeList change = new emo.doors.undo.ChangeList();
        List<Object[]> held = new ArrayList<>();
        for (int r = srcRow; source != null && r < srcRow + rowCount; r++) {
            for (int c = srcCol; c < srcCol + colCount; c++) {
                Object o = source.getCellObject(r, c);
                if (o != null && o != source.getCellValue(r, c)) {
                    held.add(new Object[] {r + dstRow - srcRow, c + dstCol - srcCol, o});
                }
            }
        }
        boolean covered = false;
        for (int r = dstRow; target != null && r < dstRow + rowCount; r++) {
            for (int c = dstCol; c < dstCol + colCount; c++) {
                covered |= target.getCellObject(r, c) != null && target.getCellObject(r, c) != target.getCellValue(r, c);
            }
        }
        if (held.isEmpty() && !covered) {
            return null;
        }
        if (source != null) {
            change.add(source.setCellObject(srcRow, srcCol, rowCount, colCount, null, 0));
        }
        if (target != null) {
            change.add(target.setCellObject(dstRow, dstCol, rowCount, colCount, null, 0));
            for (Object[] h : held) {
                change.add(target.setCellObject((Integer) h[0], (Integer) h[1], 1, 1, h[2], 0));
            }
        }
        change.end();
        return change;
    }

    /**
     * Puts the comments of the cells at places[2 - at], [3 - at] of the sheet from on the cells at
     * places[at], [at + 1] of the sheet (the same or another); the sheets' lists of comment cells
     * follow, the objects go to the other sheet's drawing, and each box keeps its place beside its cell.
     */
    private static void place(SheetModel from, SheetModel sheet, List<ISolidObject> comments, List<int[]> places, int at) {
        app.cell.comment.DocFlags out = from.getObjectLayer(), layer = sheet.getObjectLayer();
        int[] numbers = new int[comments.size()];
        for (int i = 0; layer != null && i < comments.size(); i++) {
            numbers[i] = out.getCommentNumber(places.get(i)[2 - at], places.get(i)[3 - at]);
            out.removeComment(places.get(i)[2 - at], places.get(i)[3 - at]);
            if (out != layer) {
                out.removeObject(comments.get(i), 0);
                layer.addObject(comments.get(i));
                numbers[i] = comments.get(i).getColumnNumber();
            }
        }
        for (int i = 0; i < comments.size(); i++) {
            ISolidObject c = comments.get(i);
            int[] p = places.get(i);
            c.setCommentRow(p[at]);
            c.setCommentColumn(p[at + 1]);
            if (layer != null) {
                layer.addComment(p[at], p[at + 1], numbers[i]);
                c.setBounds(c.getX() + LayoutUtil.getColumnX(sheet, p[3 - at], p[at + 1]) - LayoutUtil.getColumnX(sheet, p[at + 1], p[3 - at]),
                        c.getY() + LayoutUtil.getRowY(sheet, p[2 - at], p[at] - 1) - LayoutUtil.getRowY(sheet, p[at], p[2 - at] - 1),
                        c.getWidth(), c.getHeight());
            }
        }
    }
}
