package app.clip.paste;

import app.model.sheet.Assistant;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.sheet.edit.paste.RegionData;
import emo.doors.undo.Change;
import emo.doors.undo.ChangeList;
import app.ss.util.EmbedSSUtil;
import emo.system.link.ClipItem;

import java.util.Vector;

/**
 * Copies the cells of a copied block into a target block: each target cell gets the value of the
 * source cell at the same offset (the source is repeated over a larger target, and rows and
 * columns swap when transposed). Each paste gives the change that puts the old values back.
 */
public class CellPaste {

    /** {startRow, startCol, rows, cols} of a block, or null when it is not a cell block. */
    private static int[] boundsOf(Object assistant) {
        if (assistant instanceof RegionData) {
            RegionData r = (RegionData) assistant;
            return new int[] {r.getStartRow(), r.getStartCol(), r.getRowSpan(), r.getColSpan()};
        }
        return null;
    }

    private static SheetModel sheetOf(Object assistant) {
        if (assistant instanceof RegionData) {
            return ((RegionData) assistant).getModel();
        }
        return assistant instanceof Assistant ? ((Assistant) assistant).getSheetModel() : null;
    }

    /**
     * Lays the merged ranges of the source block over the target block, repeated over it (and
     * turned when transposed): the step a paste of everything and a paste of formats share, after
     * the merges in the target were cleared. The cells' values and styles are the callers' later
     * steps.
     */
    public static Change tilePasteContent(Assistant source, Assistant target, boolean transposed) {
        int[] s = boundsOf(source);
        int[] t = boundsOf(target);
        SheetModel from = sheetOf(source);
        SheetModel to = sheetOf(target);
        ChangeList changes = new ChangeList();
        Vector merged = from == null ? null : from.getMergedRanges();
        if (s == null || t == null || to == null || merged == null || s[2] <= 0 || s[3] <= 0) {
            return changes;
        }
        int tileRows = transposed ? s[3] : s[2];
        int tileCols = transposed ? s[2] : s[3];
        for (Object o : new Vector(merged)) {
            emo.doors.CellRange m = (emo.doors.CellRange) o;
            if (m.getStartRow() < s[0] || m.getStartColumn() < s[1] || m.getEndRow() >= s[0] + s[2]
                    || m.getEndColumn() >= s[1] + s[3]) {
                continue;
            }
            int dr = m.getStartRow() - s[0];
            int dc = m.getStartColumn() - s[1];
            int rows = m.getEndRow() - m.getStartRow() + 1;
            int cols = m.getEndColumn() - m.getStartColumn() + 1;
            for (int r = 0; r + tileRows <= Math.max(t[2], tileRows); r += tileRows) {
                for (int c = 0; c + tileCols <= Math.max(t[3], tileCols); c += tileCols) {
                    changes.add(transposed ? to.mergeCells(t[0] + r + dc, t[1] + c + dr, cols, rows, 0, false)
                            : to.mergeCells(t[0] + r + dr, t[1] + c + dc, rows, cols, 0, false));
                }
            }
        }
        changes.end();
        return changes;
    }

    /** Marks the target block as just pasted (its copy outline is dropped). */
    public static void markPastedCell(Assistant target) {
        if (target instanceof RegionData) {
            ((RegionData) target).setDirty(true);
        }
    }

    /** Forgets the borders saved before a paste once they have been put back. */
    public static void resetPasteBorders(Assistant source, Assistant target, Vector savedBorders) {
        if (savedBorders != null) {
            savedBorders.clear();
        }
    }

    public static Change pasteCell(ClipItem item, Assistant target) {
        return pasteCellCore(item, target, 0, 0, false, false);
    }

    public static Change pasteCellAt(ClipItem item, Assistant target, int clipType, boolean update) {
        return pasteCellCore(item, target, clipType, 0, false, update);
    }

    /**
     * Pastes the clip item's cells into the target block as ClipPaster.paste does for the paste
     * type (clipType 8: a formula's value, not the formula); the blank cells of the clip are
     * written too (no paste here skips blanks).
     */
    public static Change pasteCellCore(ClipItem item, Assistant target, int clipType, int pasteMode,
            boolean range, boolean update) {
        return ClipPaster.paste(item, target, false, update, clipType);
    }

    /**
     * Copies height rows x width columns of the source book's active sheet to the target book's
     * (a block dragged with Ctrl), row first, as CellDragController.applyFillOperation passes them:
     * the drop of a copied range (CellDragHelper.prepareDrop, mode 1: formulas follow the cells to
     * their new place), one undo step.
     */
    public static Change dragDropCells(int srcRow, int srcCol, int height, int width, int dstRow, int dstCol,
            Workbook sourceBook, Workbook targetBook) {
        Change change = dropBlock(srcRow, srcCol, height, width, dstRow, dstCol, sourceBook, targetBook);
        EmbedSSUtil.addUndoEdit(change, targetBook, "\u62d6\u653e");
        return change;
    }

    /**
     * The copy of the block into the target (CellDragHelper.prepareDrop, mode 1) with its merged ranges,
     * validation and conditional formats, as a paste carries them (ClipPaster.paste), not yet an undo step.
     */
    private static Change dropBlock(int srcRow, int srcCol, int height, int width, int dstRow, int dstCol,
            Workbook sourceBook, Workbook targetBook) {
        ClipItem clip = PasteHandler.createRangeClip(sourceBook.getApplication(), sourceBook.getBookName(),
                sourceBook.indexOf(sourceBook.getActiveSheet()), srcRow, srcCol, height, width);
        Assistant target = PasteHandler.createRangeAssistant(targetBook.getApplication(), targetBook.getBookName(),
                targetBook.indexOf(targetBook.getActiveSheet()), dstRow, dstCol, height, width);
        Change drop = CellDragHelper.prepareDrop(clip, target, false, false, 1);
        if (drop == null) {
            return null;
        }
        ChangeList changes = new ChangeList();
        changes.add(drop);
        changes.add(tilePasteContent((Assistant) clip.getAssistant(), target, false));
        SheetModel from = sourceBook.getActiveSheet();
        SheetModel to = targetBook.getActiveSheet();
        changes.add(ShapeTransformer.layoutShapes(from, to, srcRow, srcCol, height, width, dstRow, dstCol, height, width, false));
        changes.add(ShapeTransformer.transformCells(from, to, srcRow, srcCol, height, width, dstRow, dstCol, height, width, false));
        changes.end();
        return changes;
    }

    /**
     * Inserts copied cells at the target: the cells already there move down ({@code down}) or
     * right by the block's size, then the block is copied in.
     */
    public static Change insertCopiedCells(int srcRow, int srcCol, int height, int width, int dstRow, int dstCol,
            boolean down, Workbook sourceBook, Workbook targetBook) {
        ChangeList changes = new ChangeList();
        // the book's insert (as CellPasteHelper.insertCutCells): the formulas reading the shifted cells follow them
        Vector ranges = new Vector();
        ranges.add(new app.data.cell.CellRegion(dstRow, dstCol, dstRow + height - 1, dstCol + width - 1));
        changes.add(targetBook.insertCells(true, down, ranges));
        changes.add(dropBlock(srcRow, srcCol, height, width, dstRow, dstCol, sourceBook, targetBook));
        changes.end();
        EmbedSSUtil.addUndoEdit(changes, targetBook, "\u62d6\u653e");
        return changes;
    }

    /** Copies the formats (styles) of the source block onto the target block, repeated over it. */
    public static Change copyCellFormats(emo.system.AppContext context, Assistant source, Assistant target,
            boolean filledOnly, boolean transposed) {
        int[] s = boundsOf(source);
        int[] t = boundsOf(target);
        SheetModel from = sheetOf(source);
        SheetModel to = sheetOf(target);
        if (s == null || t == null || from == null || to == null || s[2] <= 0 || s[3] <= 0) {
            return new Change();
        }
        java.util.Vector ranges = new java.util.Vector();
        ranges.add(new emo.doors.CellRange(t[0], t[1], t[0] + t[2] - 1, t[1] + t[3] - 1));
        int srcRows = transposed ? s[3] : s[2];
        int srcCols = transposed ? s[2] : s[3];
        int[] pos = {0};
        return app.conditional.CellFormatActions.copyStyles(to, t, (r, c) -> {
            int rr = (r - t[0]) % srcRows;
            int cc = (c - t[1]) % srcCols;
            return transposed ? from.getCellStyle(s[0] + cc, s[1] + rr) : from.getCellStyle(s[0] + rr, s[1] + cc);
        }, filledOnly);
    }

    /** Shows where dragged cells would go: copies them to the target sheet of the book. */
    public static Change previewDragCells(int srcRow, int srcCol, int rows, int cols, int dstRow, int dstCol,
            Workbook sourceBook, int sheetIndex, Workbook targetBook) {
        return dragDropCells(srcRow, srcCol, rows, cols, dstRow, dstCol, sourceBook, targetBook);
    }
}
