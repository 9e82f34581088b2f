package app.sheet.clip;

import app.api.element.base.Segment;
import app.api.element.base.SheetElement;
import app.base.layout.cell.Element2;
import app.calc.cell.FormulaCell;
import app.clip.paste.CellBlock;
import app.clip.source.ClipSource;
import app.doc.util.SectionLookup;
import app.editor.model.text.DocumentModel;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.model.tree.node.NodeRef;
import app.text.session.SessionManager;
import app.text.view.DocumentView;
import emo.doors.CellData;
import emo.doors.CellRange;
import emo.system.link.ClipItem;

import java.util.ArrayList;

/**
 * Helpers of the sheet clip classes (ClipAssistant, ClipTransfer, FillEditor): reading the text
 * of clip cells, collecting the segments and shapes of a copied span, and the steps of a fill.
 */
final class FillTask {

    /** Fill actions of {@link #classifyFill}: insert cells across, insert rows, copy. */
    static final int INSERT_CELLS = 19, INSERT_ROWS = 21, COPY = 0;

    private FillTask() {
    }

    /**
     * The cells of the clip's first root, row by row: each element is an ArrayList of the cells
     * (or null) of one row, from the first to the last column, both inclusive.
     */
    static ArrayList collectItems(ClipItem item) {
        ArrayList rows = new ArrayList();
        if (item == null || item.getRoots() == null || item.getDataBinder() == null) {
            return rows;
        }
        Workbook wb = item.getDataBinder().getWorkbook();
        int[] root = item.getRoots()[0][0];
        SheetModel sheet = wb == null ? null : wb.getSheet(root[2]);
        for (int i = root[3]; i <= root[5]; i++) {
            ArrayList row = new ArrayList();
            for (int j = root[4]; j <= root[6]; j++) {
                row.add(sheet == null ? null : sheet.getCell(i, j));
            }
            rows.add(row);
        }
        return rows;
    }

    /** Appends the shown text of cell (row, col) and a tab. */
    static void appendCellText(ClipItem item, SheetModel sheet, int row, int col, StringBuffer sb) {
        sb.append(textOf(sheet, row, col));
        sb.append('\t');
    }

    /** Appends the value text of cell (row, col) of the document's sheet and a tab. */
    static void appendCellValue(DocumentModel doc, SheetModel sheet, int row, int col, StringBuffer sb) {
        sb.append(textOf(sheet, row, col));
        sb.append('\t');
    }

    private static String textOf(SheetModel sheet, int row, int col) {
        Object f = sheet == null ? null : SectionLookup.getFormula(sheet, row, col);
        if (f instanceof FormulaCell) {
            String s = ((FormulaCell) f).getText();
            return s == null ? "" : s;
        }
        return f == null ? "" : String.valueOf(f);
    }

    /**
     * The segments of the element that meet the span [start, end). A segment lying wholly in the
     * span is marked full; one whose range covers more than one cell is also added to mergeList.
     */
    static ArrayList collectRange(long start, long end, ArrayList mergeList, SheetElement element,
            DocumentModel doc) {
        ArrayList list = new ArrayList();
        if (element == null) {
            return list;
        }
        int n = element.getCount();
        for (int k = 0; k < n; k++) {
            Segment s = element.getSegment(k);
            if (s == null || s.getEnd() <= start || s.getStart() >= end) {
                continue;
            }
            s.setFull(s.getStart() >= start && s.getEnd() <= end);
            CellRange r = s.getRange();
            if (r != null && mergeList != null && (r.getRowCount() > 1 || r.getColumnCount() > 1)) {
                mergeList.add(r);
            }
            list.add(s);
        }
        return list;
    }

    /** The text object written into a cell by the clip: the string itself. */
    static Object createText(CellData data, long position, String s) {
        return s;
    }

    /** Ends the edit session of an aborted paste without keeping its changes. */
    static void handleAbort(DocumentModel doc) {
        SessionManager.end(doc, false);
    }

    /** Adds the shapes of the clip source to the list. */
    static void collectShapes(ClipSource element, DocumentModel model, ArrayList refList) {
        if (element != null && element.getShape() != null) {
            refList.add(element.getShape());
        }
    }

    /** As {@link #collectShapes}; the caller turns an empty list into null. */
    static void collectShapesOrNull(ClipSource element, DocumentModel model, ArrayList refList) {
        collectShapes(element, model, refList);
    }

    /**
     * The fill action for a paste of the clip: a clip of whole rows inserts rows
     * ({@link #INSERT_ROWS}), one of whole columns inserts cells across ({@link #INSERT_CELLS});
     * any other clip is copied over the target ({@link #COPY}) and the caller picks the kind of
     * copy from the direction and the source size.
     */
    static int classifyFill(DocumentView view, ClipItem clip, int targetDir, int sourceRows, int sourceCols,
            int targetCols, long[] ranges) {
        int[] root = clip == null || clip.getRoots() == null ? null : clip.getRoots()[0][0];
        if (root == null || targetDir == 10) {
            return COPY;
        }
        if (root[4] == 0 && root[6] >= 16383) {
            return INSERT_ROWS;
        }
        if (root[3] == 0 && root[5] >= 1048575) {
            return INSERT_CELLS;
        }
        return COPY;
    }

    /** Undoes an aborted fill: the edit session ends without keeping its changes. */
    static void rollback(DocumentModel model) {
        SessionManager.end(model, false);
    }

    /** Adds the shapes anchored at the cell to the list. */
    static void collectRefs(DocumentModel model, ArrayList list, FormulaCell fc) {
        if (fc instanceof ClipSource && ((ClipSource) fc).getShape() != null) {
            list.add(((ClipSource) fc).getShape());
        }
    }

    /**
     * In print preview, the pasted cell of block (i, j) takes the number format of the copied
     * element, so the preview shows it as the sheet will.
     */
    static void updatePrint(DocumentModel model, CellBlock[][] blocks, ClipSource copied, int i, int j, FormulaCell fc) {
        if (copied != null && blocks[i][j] != null && fc instanceof ClipSource) {
            ((ClipSource) fc).setFormatId(copied.getFormatId());
        }
    }

    /** Ends the fill of the copied element: a sheet element with no height gets its default one. */
    static void complete(ClipSource copied) {
        if (copied instanceof SheetElement && ((SheetElement) copied).getHeight() <= 0) {
            SectionLookup.applyHeight((SheetElement) copied, ((SheetElement) copied).getDefaultHeight());
        }
    }

    /** The table holding the first position of the range, or null. */
    static Element2 findTable(long[] range, DocumentModel model) {
        return SectionLookup.findTable(range[0], model);
    }

    /** Rows to insert for a fill: the rows of the clip. */
    static int getInsertRows(FillEditor editor) {
        ClipItem clip = editor.clip;
        if (clip == null || clip.getRoots() == null) {
            return 0;
        }
        int[] root = clip.getRoots()[0][0];
        return root[5] - root[3] + 1;
    }
}
