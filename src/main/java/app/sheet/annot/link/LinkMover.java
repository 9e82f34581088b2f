package app.sheet.annot.link;

import app.clip.paste.CellBlock;
import app.model.sheet.Assistant;
import app.model.sheet.SheetModel;
import app.ss.util.mark.LineBreakMark;

import java.util.ArrayList;
import java.util.List;

/**
 * LinkMover of the sheet (app.sheet.annot.link).
 */
public class LinkMover {

    /**
     * Moves the hyperlinks of the cells cut (p0) with them to the cells pasted (p1), whose own
     * links go. The move's undo records of both blocks (RangeRestoreEdit) keep the links with the
     * cells, so this adds none.
     */
    public static emo.doors.undo.Change createMoveChange(CellBlock p0, Assistant p1) {
        SheetModel from = p0.getSheetModel();
        SheetModel to = p1.getSheetModel();
        CellBlock target = (CellBlock) p1;
        if (from == null || to == null) {
            return null;
        }
        List<Object[]> links = new ArrayList<>();
        for (int r = 0; r < p0.rowCount; r++) {
            for (int c = 0; c < p0.columnCount; c++) {
                LineBreakMark link = from.getHyperlink(p0.row + r, p0.column + c);
                if (link != null) {
                    links.add(new Object[] {target.row + r, target.column + c, link});
                }
            }
        }
        from.removeItems(p0.row, p0.column, p0.getEndRow(), p0.getEndColumn(), 5);
        to.removeItems(target.row, target.column, target.getEndRow(), target.getEndColumn(), 5);
        for (Object[] link : links) {
            to.setHyperlink((Integer) link[0], (Integer) link[1], (LineBreakMark) link[2], 1);
        }
        return null;
    }
}
