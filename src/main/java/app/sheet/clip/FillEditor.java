/*
 * Pastes and fills spreadsheet cells from the clipboard into a text document, choosing between
 * inserting a table, filling a series, merging rows, moving cells, copying labels or copying a
 * range. bind must run first: it stores the clip item, its per-row lists, its cell blocks and the
 * row count that the other methods read. fillSelection classifies the target from the fill
 * direction, the source shape and the view mode, then calls one handler. insertCells is the main
 * path: it copies the source sheet's attributes, shapes and row terminators into a destination
 * workbook sheet, pastes that sheet as a block, applies the stored cell blocks and announces the
 * insertion with a single event. Blocking checks such as a filtered range, a fixed table or a
 * declined confirmation either show a message and return, or throw ClipAbortException, which
 * fillRange rolls back.
 */
package app.sheet.clip;

import app.editor.model.text.DocumentModel;
import app.model.tree.node.NodeRef;
import app.base.doc.node.Target;
import app.text.cell.CellNode;
import app.base.layout.cell.Element2;
import app.model.sheet.Formula;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.ss.util.ClassLoaderUtil;
import app.ss.util.Geometry;
import app.clip.paste.CellBlock;
import app.editor.core.CellKeys;
import app.editor.core.CellOperations;
import app.editor.core.EditableDocument;
import app.doc.core.LayoutInfo;
import app.sheet.recalc.RangeTracker;
import app.editor.core.StyleUtils;
import app.editor.filter.CellFilter;
import app.editor.track.RangeLock;
import app.editor.track.revision.ChangeRecorder;
import app.editor.view.CellGuard;
import app.editor.view.DocumentBounds;
import app.editor.view.ProtectedView;
import app.calc.cell.FormulaCell;
import app.event.args.RangeChange;
import app.common.data.ReferenceParser;
import app.model.data.Updatable;
import app.text.view.DocumentView;
import emo.file.print.PrintSettings;
import app.print.PrintRegistry;
import app.resources.document.DocumentResourceNames;
import app.sheet.edit.EditGuard;
import app.sheet.edit.ClipSession;
import app.clip.source.ClipSource;
import app.clip.ClipUndo;
import app.print.action.FillAction;
import app.style.CellStyle;
import app.doc.util.RangeUtils;
import app.util.cell.RegionTools;
import app.doc.util.SectionLookup;
import app.util.cell.SheetState;
import app.util.code.table.CodeTable;

import emo.doors.CellData;
import emo.doors.CellRange;
import emo.doors.CodecUtil;
import emo.doors.DocumentContainer;
import emo.doors.FormatTable;
import emo.system.link.ClipItem;
import emo.system.MessageBox;

import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * Clipboard handler for cell data. Each bind call replaces the clip, lists, blocks and row count
 * that the other methods read.
 */
public class FillEditor extends ClipHandler {
    
    /**
     * Cell blocks from the clip assistant, indexed by source row and then column. restoreBorders
     * reads the block at the root's top-left cell.
     */
    private CellBlock[][] cells;

    @Override
    void pasteSelection(boolean isRow, long[] ranges, DocumentModel model, DocumentView view, ClipItem clip) {
        // The key of the first range decides whether the clip may be pasted here. Three specific
        // keys refuse clips that contain editable cells, and any nonzero key refuses clips that
        // have visible cells.
        long selfInfo = CellKeys.cellIndex(ranges[0]);
        if (((selfInfo == 4611686018427387904L)
                || (selfInfo == 3458764513820540928L)
                || (selfInfo == 5764607523034234880L))
                && ((ClipAssistant) clip.getAssistant()).hasEditableCell()) {
            MessageBox.show("w10141");
        } else if (((ClipAssistant) clip.getAssistant()).hasVisibleCell() && selfInfo != 0) {
            MessageBox.show("w11130");
        } else {
            // The generic paste runs only when neither check blocks it.
            super.pasteSelection(isRow, ranges, model, view, clip);
        }
    }

	/**
     * Fill the selected cells into <code>range</code>.
     *
     * @param ranges the range to fill.
     *
     * @throws ClipAbortException to abort the clip action.
     */
    @Override
    void fillSelection(Target t, DocumentModel model, DocumentView view, long[] ranges) {

        // Only the outermost fill dispatches here. Nested calls, where depth is above zero, take
        // the inherited behaviour.
        if (depth() == 0) {
            ClipAssistant helper = (ClipAssistant) this.clip.getAssistant();
            // The source shape from the clip, compared below against the direction codes.
            int sourceRows = helper.getRow(), sourceCols = helper.getCol();

            int targetDir = RegionTools.getFillDirection(view, ranges, true);
            int targetCols = RegionTools.getColIndex(model, ranges[0], ranges[1]);

            boolean isPrint = PrintSettings.isPrintPreview(model.getViewMode());
            // The branches below are tried in order and the first match wins, so each branch only
            // sees cases the earlier ones rejected. For example, a protected view still fills a
            // series when sourceRows is 2 and the direction is 2, because that branch comes before
            // the protection check.
            int action = FillTask.classifyFill(view, clip, targetDir,
                    sourceRows, sourceCols, targetCols, ranges);
            // Direction 10 is refused after classification, whatever the action code is.
            if (targetDir == 10) {
                MessageBox.show("w11041");
                return ;
            }
            // Action codes 21, 23 and 19 insert cells, but only outside print preview.
            if (!isPrint && (action == 21
                    || action == 23
                    || action == 19)) {
                // Inserting into a filtered range is refused before any change is made.
                if (model.hasComponent(1) && ((CellFilter) (model.getComponent(1))).isFiltered(ranges[0])) {
                    MessageBox.show("w10682");
                    return;
                }
                insertCells(t, ranges, model, view, true);
            }else if(isPrint && sourceRows==4 && (targetDir == 12 || targetDir == 16)){
                fillSeries(t, ranges, model, view);
            } else if ((sourceRows == 2 && (targetDir == 12 || targetDir == 16))
                    || ((sourceRows == 2 || sourceRows == 4) && (targetDir == 2 || targetDir == 4))) {
                fillSeries(t, ranges, model, view);
            } else if (sourceRows == 3
                    && (targetDir == 11 || targetDir == 16 || targetDir == 14)) {
                mergeRows(t, ranges, model, view);
            } else if (!isPrint && (sourceRows != 8 && targetDir == 8
                    || sourceRows == 4
                    && (targetDir == 11 || targetDir == 12 || targetDir == 16 || targetDir == 13) || targetDir == -1)) {
                moveCells(t, ranges, model, view);
            } else if (!isPrint && (CellGuard.current.isActive() || (view instanceof ProtectedView && ((ProtectedView) view).getProtection().isEnabled()))) {
                moveCells(t, ranges, model, view);
            } else if (targetDir == 16 || targetDir == 11 || targetDir == 12 || targetDir == 13 || targetDir == 14 || targetDir == 15) {
                copyLabels(t, ranges, model, view);
            } else {
                copyRange(t, ranges, model, view);
            }
        } else {
            super.fillSelection(t, model, view, ranges);
        }
    }

    /**
     * Move the selected cells into <code>range</code>.
     */
    @Override
    void moveCells(Target t, long[] range, DocumentModel model, DocumentView view) {
        // This is the same filter check as on the insert branch, applied to every path that
        // reaches a move.
        if (model.hasComponent(1) && ((CellFilter) (model.getComponent(1))).isFiltered(range[0])) {
            MessageBox.show("w10682");
            return;
        }

        super.moveCells(t, range, model, view);
    }

    /**
     * Fill the cells to <code>range</code>; an aborted paste is rolled back.
     */
    @Override
    public Element2 fillRange(Target t, long[] range, DocumentModel model, DocumentView view) {
        // The lock is released in finally, so it is freed whether the insert succeeds, aborts or
        // throws another exception.
        RangeLock.lock(model);
        Element2 re = null;

        try {
            re = insertCells(t, range, model, view, true);
        } catch (ClipAbortException ec) {
            FillTask.rollback(model);
        } finally {
            RangeLock.unlock(model, false);
        }

        return re;
    }

    /**
     * Insert the selected cells into <code>range</code>.
     */
    @Override
    Element2 insertCells(Target t, long[] range, DocumentModel model, DocumentView view, boolean isRecord) {
        // Notifications are switched off while the block is built. They are restored near the end,
        // after the explicit insert event is fired.
        boolean wasNotifying = ((EditableDocument) model).isNotifying();
        ((EditableDocument) model).setNotifying(false);
        Element2 ce = null;
        int offset = 0;
        // This is true only in a scaled view whose document has depth 1 at offset 0 and whose
        // first paragraph has a nonzero level. It is set on each cell block while that block is
        // applied.
        boolean scaled = PrintSettings.isScaledView(model.getViewMode()) && model.getDepth(0) == 1
                && model.getParagraph(0).getLevel(model) != 0;
        // When the start already lies inside a table, an undo entry covering the whole table is
        // recorded first. Then the target cell loses its validation and formula flags.
        if ((ce = SectionLookup.findTable(range[0], model)) != null) {
        	if(model.isUndoEnabled()){
	            RangeChange event = new RangeChange(model, ce.getStart(), ce
	                    .getEnd()
	                    - ce.getStart(), 1, 0);
	            model.addUndo(new FillAction(model, ce, event, 1));
	        }
          
            CellNode cn = ce.findCell(range[0], model);
            cn.getFormat().setValidation(false);
            ClipSession.updateCell(ce, cn);
            cn.getFormat().setHasFormula(false);
        }
        Object[] old = null;
        // Guard state is captured here and restored after the paste. Batch mode skips both steps.
        if (!RegionTools.batchMode) {
            old = CellGuard.saveState(model, range[0]);
        }

        boolean isPrint = PrintSettings.isPrintPreview(model.getViewMode());
        int size = 0;
        // When hasEmpty is true, one character right after the pasted block is deleted at the end,
        // unless the view is protected.
        boolean hasEmpty = prepareRange(range, view, model, isPrint);

        // A start at or past the end bound is stepped back by one.
        if (range[0] >= DocumentBounds.getEnd(model, range[0])) {
            range[0] -= 1;
        }
        boolean isFilter = false;
        // Recording applies only to recorded edits outside print preview that have a view.
        // isFilter remembers this, so the final recordRange call is skipped when recording is
        // active here.
        if (!isPrint && view != null && isRecord) {
        	isFilter=ChangeRecorder.isRecording(view.getType());
            // Only starts below the first constant, or at or above the second, are passed through
            // the recorder, which returns the position to use.
            if (isFilter && (range[0] < 1152921504606846976L || range[0] >= 5764607523034234880L)) {
                range[0] = ((ChangeRecorder) (model.getComponent(16)))
                        .recordPosition(DocumentResourceNames.documentTypeNames[3], view, range[0]);
            }
        }
        // root holds the source bounds: index 2 is the sheet, 3 and 5 are the first and last rows,
        // and 4 and 6 are the first and last columns.
        int[] root = clip.getRoots()[0][0];
        SheetModel sheet = getSheet();
        DocumentContainer copy = model.getBinder().getDocument();

        // The destination sheet lives in the document container's workbook, which is created by
        // class name when the container has none.
        Workbook wb = copy.getWorkbook();
        if (wb == null) {
            wb = (Workbook) ClassLoaderUtil.newInstance("emo.ss1.t", copy);
        }

        SheetModel dest = wb.getActiveSheet();
        CellData cd = dest.getCellData();
        cd.getOwner().setId(model.getBinder().getId());
        // Option set 203 is given to the destination as a clone, not shared with the source sheet.
        Object[] option = sheet.getCellData().getOptions(203);
        if (option != null) {
        	cd.setOptions(203, option.clone());
        }

        // The sheet-level format is converted between the two format tables only when the source
        // format id is valid.
        if (CodecUtil.isValid(sheet.getFormatId())) {
            dest.setFormatId(FormatTable.convert(sheet.getData().getFormatTable(), dest.getStyles().getFormatTable(),
                    268435484, sheet.getFormatId(), 0));
        }

        ClipAssistant helper = (ClipAssistant) this.clip.getAssistant();
        CellBlock[][] blocks = (CellBlock[][]) helper.getBlocks();

        /* copy cell attributes. */
        for (int i = root[3]; i <= root[5]; i++) {
            // Per-cell attributes are copied to the same row and column in the destination.
            for (int j = root[4]; j <= root[6]; j++) {
            	CodecUtil.copyAttributes(sheet, i, j, dest, i, j, 603979776);
            }
        }

        // Row-level attributes are copied with column -1, and column-level attributes with row -1,
        // over the same source bounds.
        for (int j = root[3]; j <= root[5]; j++) {
        	CodecUtil.copyAttributes(sheet, j, -1, dest, j, -1, 603979776);
        }
        for (int i = root[4]; i <= root[6]; i++) {
        	CodecUtil.copyAttributes(sheet, -1, i, dest, -1, i, 603979776);
        }
        /* copy shapes. */
        Vector vector = sheet.getShapes();
        // Shapes are cloned one at a time, so the destination holds its own range objects.
        Vector shapes = new Vector(vector.size());
        for (int i = 0, size2 = vector.size(); i < size2; i++) {
            shapes.add(((CellRange) vector.get(i)).clone());
        }
        dest.setShapes(shapes);
        int copyRows = 0;
        // For each row j from 0 to the row span, a carriage-return cell goes just after the last
        // cell with content, found by scanning left from column root[6]. For example, with root[6]
        // at 5 and content last at column 3, the terminator goes in column 4; a row with no
        // content keeps it at column 5. copyRows ends as the largest terminator column.
        for (int j = 0; j <= root[5] - root[3]; j++) {
        	int i = root[6];
        	FormulaCell value = null;
        	CellStyle style = null;
        	
            // find the column after the last used cell of this row
            for (int k = i; k >= 0; k--) {
            	style = SectionLookup.getStyle(model, dest.getIndex(), j, k);
            	if((style!=null && style.hasContent)||SectionLookup.getCell(dest, j, k) != null){
                   i=k+1;
            	   break;	
                }
            }
            value = SectionLookup.createCell(cd, model, 0, Character.toString('\r'));
            
            copyRows = Math.max(copyRows, i);
            SectionLookup.setCell(dest, j, i, value);
            // The terminator cell gets the sheet's default style.
            ClipSession.setRowStyle(model, dest.getIndex(), j, i, ClipSession.getDefaultStyle(model,dest.getIndex()));
        }
        // Inside a table the paste anchors on the paragraph, otherwise on the leaf. offStart
        // records whether the start falls inside that element rather than at its beginning.
        NodeRef start = (SectionLookup.findTable(range[0], model) != null) ? model.getParagraph(range[0]) : model.getLeaf(range[0]);
        boolean offStart = (range[0] != start.getStartOffset(model));

        Object logo = cd.getValue(203, 15);
        int cellStart = -1;

        if (view != null) {
            view.getType();
        }

        int pasteStart;
        if (logo != null) {
            pasteStart = -1;
        } else {
            pasteStart = -1;
        }
        if (cellStart == 0) {
            applyStyles(model, cd);
        }

        // The destination sheet is pasted at range[0], with root[5] and copyRows passed as its
        // extent. The shapes of the returned block are then registered with the model.
        ClipSource copied = (ClipSource) ClipSession
                .paste(pasteStart, range[0], t, offStart, model,
                        dest.getIndex(), root[5], copyRows, true);
        CellOperations.registerShapes(ClipTransfer.getShapes(copied, model), model);

        ce = copied.getTable();
        if (ce != null) {
            // A negative value at entry 10 of the source's option set 203 resets the pasted
            // block's offset to 0.
            Object flag = sheet.getCellData().getValue(203, 10);
            if ((flag != null) && ((Integer) flag).intValue() < 0) {

                copied.getAttributes().setOffset(0);

            }

            // Inside a table, size becomes 1 unless the target cell's type is 0 or 4. Outside a
            // table, size is 1 when the layout kind at the start is 1.
            byte ct = ce.findCell(range[0], model).getFormat().getType();
            size = ((ct == 0) || (ct == 4)) ? 0 : 1;

        } else {
            size = (model.getLayout().getKind(model
                    .getAttributeId(range[0])) == 1) ? 1 : 0;
        }

        // A size of 1 makes the block floating and updates its shape with default layout
        // references. Otherwise the source style is mapped into the document's table and merged
        // over the target style.
        if (size == 1) {
            copied.getAttributes().setFloating(true);
            ReferenceParser parser = new ReferenceParser();
            model.getLayout().fillDefaults(parser,true);
            ((Updatable) copied.getShape()).update(parser, model.getBinder());
        } else {
            NodeRef shapeRef = copied.getShape();
            short[] targetStyle = StyleUtils.getFormatTable(model).getStyles(268435469,
                    shapeRef.getStyleId());
            short[] sourceStyle = helper.getStyleSource().getStyles(model);
            FormatTable ft1 = sheet.getData().getFormatTable();
            FormatTable ft2 = model.getStyleBinder().getData().getFormatTable();
            // The source style id is mapped from the sheet's format table into the style binder's
            // table through FormatTable.convert before its values are merged.
            short[] convertedStyle = ft2.getStyles(268435469, FormatTable.convert(ft1, ft2, 268435469, ft1.getId(sourceStyle, 268435469), sheet.getIndex()));
            ReferenceParser parser = new ReferenceParser(convertedStyle);
            short[] mergedStyle = model.getLayout().merge(targetStyle, parser);
            int styleId = StyleUtils.getFormatTable(model).getId(mergedStyle, 268435469);
            model.getLayout().refresh();

            shapeRef.setStyleId(styleId, model);
            copied.setFormatId(CodecUtil.mapFormat(helper.getFormat(), sheet, dest,
                        603979776));
        }

        // apply the stored cell blocks to the pasted formula cells
        ArrayList list = new ArrayList<>();
        // Rows and columns are walked from last to first. A block is applied only where one is
        // stored and the destination holds a cell at that position.
        for (int i = root[5]; i >= root[3]; i--) {
            for (int j = root[6]; j >= root[4]; j--) {
                if (blocks[i][j] != null) {
                    FormulaCell fc = (FormulaCell) SectionLookup.getCell(dest, i, j);
                    if (fc != null) {
                        list.clear();
                        FillTask.collectRefs(model, list, fc);
                        NodeRef[] refs = (NodeRef[]) list.toArray(new NodeRef[0]);
                        // The scaled flag is set only around this block's begin, apply and finish
                        // calls, then cleared.
                        blocks[i][j].setScaled(scaled);
                        CellOperations.begin(model, blocks[i][j]);
                        CellOperations.apply(model, fc.getStartOffset(model), refs, blocks[i][j]);
                        if (isPrint) {
                            // In print preview, each applied block is also registered with the
                            // print registry, and the print state is updated after finish.
                            PrintRegistry.getInstance().add(blocks[i][j]);
                        }
                        CellOperations.finish(model, fc.getStartOffset(model), fc.getEndOffset(model), blocks[i][j]);
                        blocks[i][j].setScaled(false);
                        if (isPrint) {
                            FillTask.updatePrint(model, blocks, copied, i, j, fc);
                        }
                    }
                }
            }
        }
        
        // With tracking on and an unprotected start, attributes are collected twice: first with a
        // null cell id array, then with the sheet table ids. Each set is applied over the span
        // from range[0] to the block's end.
        if (model.isTracking() && !PrintSettings.isProtected(model, range[0])) {
            ReferenceParser parser = new ReferenceParser();
            int[] pCell = null;
            model.getLayout().collect(parser, pCell);
            ((EditableDocument) model).applyAttributes(range[0], copied.getEnd() - range[0], parser);

            int[] pSheet = ((EditableDocument) model).getSheetTable().getIds();
            model.getLayout().collect(parser, pSheet);
            ((EditableDocument) model).applyAttributes(range[0], copied.getEnd() - range[0], parser);
        }
        
        // After completion, the guard state is restored over the pasted length. The block's rows 0
        // to rowCount-1 are laid out, then the whole block.
        FillTask.complete(copied);
        if (!RegionTools.batchMode) {
            CellGuard.restoreState(model, copied.getStart(), copied
                    .getLength(cd), old);
        }
        ClipSession.layoutRows(model, copied, 0, copied.getRowCount() - 1);
        ClipSession.layout(model, copied);

        // Notifications were off during the build, so this event announces the block's full span
        // in one step.
        RangeChange event = new RangeChange(model, copied.getStart(), copied.getEnd()
                - copied.getStart(), 1, 0);
            ((EditableDocument) model).fireInsertUpdate(event);

        copied.getAttributes().setState((byte) 3);

        if (isPrint) {
            copied.getAttributes().setOffset(0);
        }

        ((EditableDocument) model).setNotifying(wasNotifying);

        // The pasted span is marked as changed in the range tracker.
        long begin = copied.getStart();
        RangeTracker.markChanged(model, begin, copied.getEnd() - begin);
        // The range is recorded only if recording did not already reroute the start earlier.
        if (!isPrint && view != null && isRecord
        		&&(range[0] < 1152921504606846976L || range[0] >= 5764607523034234880L)&&!isFilter) {
            ((ChangeRecorder) (model.getComponent(16)))
            .recordRange(DocumentResourceNames.documentTypeNames[3], view, copied);
        }
        if (view != null&&!isPrint) {
            // The element just before the block is merged into it when canMerge allows. The caret
            // then moves to the block's end.
            ClipSource cell = (ClipSource) SectionLookup.findTable(copied.getStart() - 1, model);
            if (cell != null) {
                if (SectionLookup.canMerge(cell, copied)) {
                    ClipSession.merge(model, cell, copied);
                }
            }
            CellGuard.current.setCaret(copied.getEnd());
            
        }

        if (!(view instanceof ProtectedView && ((ProtectedView)view).getProtection().isEnabled()) && hasEmpty) {
            model.deleteRange(copied.getEnd(), 1);
        }
        return copied;
    }

    /**
     * Walks entries from index 251 up to the style count. Each linked Updatable leads to its
     * table's sheet, where entry 15 of set 203 is set to -1 before that sheet's data is walked the
     * same way. Link chains are therefore followed recursively.
     */
    private void applyStyles(DocumentModel model, CellData style) {
        for (int i = 251, limit = style.getCount(); i < limit; i++) {
            Object value = StyleUtils.getValue(style, i, 0);
            if (value instanceof Updatable) {
                Updatable link = (Updatable) value;
                if (SectionLookup.isLinked(link, model)) {
                    Element2 table = (Element2) model.getBinder()
                    .getObject(89,
                            CodeTable.encode(link.getId(), 16048));
                    CellData data = SectionLookup
                    .getSheet(model, table.getSheetId())
                    .getCellData();
                    data.setValue(203, 15, -1);
                    applyStyles(model, data);
                }
            }
        }
    }

    @Override
    void mergeRows(Target t, long[] range, DocumentModel model, DocumentView view) {
        // Merging requires a table at the range. Without one, nothing happens.
        Element2 col = FillTask.findTable(range, model);
        if (col == null) {
            return;
        }
        // Fixed tables are refused with a message.
        if(col.getAttributes().isFixed()){
        	MessageBox.show("w11070");
        	return;
        }
        
        
        // Confirmation is asked once per handler through the checkedRows flag. A refusal throws
        // ClipAbortException.
        if (!checkedRows) {
            if (!EditGuard.confirmEdit(false, view,
                    range[0]))
            {
                throw new ClipAbortException();
            }

            checkedRows = true;
        }

        CellNode cell = col.findCell(range[0], model);
        int offset = cell.getRowInfo().getIndex();

        // Rows the table lacks are appended after its last row. For example, with rowCount 5 and a
        // 3-row table, 2 rows are inserted.
        int total = rowCount - col.getRowCount();

        if (total > 0) {
            ClipSession.insertRows(col, col.getRowCount() - 1, total, false);
        }

        // Then top lines are inserted at the target cell's row.
        int top = FillTask.getInsertRows(this);
        int rowIndex = cell.getRowIndex();

        ClipSession.insertLines(model, col, cell.getRowInfo().getIndex(), top, true);
        int count = col.getRowCount();
        // In each row, a missing or empty cell at position rowIndex + top is covered by extending
        // that row's last cell across the gap.
        for (int i = 0; i < count; i++) {
            CellNode node = col.getCell(i, rowIndex + top);
            if (node == null || node.isEmpty()) {
                int tmp = col.getRow(i).getCellCount() - 1;
                ClipSession.extendCell(model, col, i, tmp, rowIndex + top - tmp,true);
            }
        }

        ClipSession.layout(model, col);
        ClipSession.setRowHeights(col, RangeUtils.getLayout(col, view).getRowHeights());

        ClipSession.updateAutoHeight(model, col);

        // g2 is true only when tracking was on and the table start is unprotected. Tracking is off
        // during applyRows and ends set to g2.
        boolean g2 = false;
        if (model.isTracking() && !PrintSettings.isProtected(model, col.getStart())) {
            g2 = true;
        }
        model.setTracking(false);
        applyRows(model, view, col, 0, rowIndex, rowCount,
                top, 1, true,null);
        model.setTracking(g2);

        // The new cells, from the original row offset up to the last inserted line, become the
        // selection, with the caret at the last range.
        long[] acs = RegionTools.getRanges(offset, col.getCell(0, rowIndex + top - 1).getRowInfo().getOffset(), col);
        CellGuard.current.select(acs);
        CellGuard.current.setCaret(acs[acs.length - 1]);
    }

    @Override
    void copyCellAttributes(DocumentModel model, int r, int c, SheetModel dest,
                            int destRow, int destCol, CellNode cell, Element2 col) {
        // After the inherited copy, formulas and validation are handled.
        super.copyCellAttributes(model, r, c, dest, destRow, destCol, cell, col);
        SheetModel src = getSheet();
        Object value = src.getValue(r, c);
        if (value instanceof Formula) {
            // A formula pasted over a validated cell needs confirmation. Cancelling aborts the
            // clip; otherwise validation is cleared, with an undo entry when undo is enabled.
            if (cell.getFormat().hasValidation()) {
                if (MessageBox.show("w21060") == JOptionPane.CANCEL_OPTION) {
                    throw new ClipAbortException();
                }
                if (model.isUndoEnabled()) {
                    model.addUndo(new ClipUndo(col,
                                         cell,
                                         3));
                }
                cell.getFormat().setValidation(false);
                SheetState.setModified(true);
                ClipSession.updateCell(col, cell);
            }
            ClipSession.setFormula(model,dest, destRow, destCol, value);
            cell.getFormat().setHasFormula(true);
        } else if (dest.getValue(destRow, destCol) instanceof Formula) {
            cell.getFormat().setHasFormula(false);
        }

        // A valid validation id in source attribute 16270 is copied onto the cell, with an undo
        // entry when undo is enabled.
        int mark = src.getAttribute(r, c, 16270);
        if (CodecUtil.isValid(mark)) {
            if (model.isUndoEnabled()) {
                model.addUndo(new ClipUndo(col,
                                     cell,
                                     3));
            }
            cell.getFormat().setValidation(true);
            cell.getFormat().setValidationId(mark);
            ClipSession.updateCell(col, cell);
        }
    }

    @Override
    boolean isUniformColumns() {
        // Every row's list must match row 0 in size and hold the identical entry objects at each
        // index; equality is checked by reference, not by equals. With rowCount of 1 or less, the
        // result is true.
        ArrayList al = getList(0);
        int size = al.size();
        for (int i = 1; i < rowCount; i++) {
            ArrayList list = getList(i);
            if (list.size() != size) {
                return false;
            }
            for (int j = 0; j < size; j++) {
                if (list.get(j) != al.get(j)) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    void restoreBorders(DocumentView view, CellNode cell, int[] root, SheetModel dest) {
        // Restoration happens only when a block exists at the root's first cell. It applies to the
        // cell's last character position.
        if (cells[root[3]][root[4]] != null) {
            DocumentModel model = view.getDocument();
            CellOperations.restore(model,
                                 cell.getEnd() - 1,
                                 1,
                                 cells[root[3]][root[4]]);
            // Batch mode restores the formula directly. Otherwise, the range before the cell end
            // is refreshed.
            if (RegionTools.batchMode) {
                ClipSession.restoreFormula(dest.getCellData(),
                                  (FormulaCell) cell.getContent(), cell, model);
            } else {
                ClipSession.refreshRange(model, cell.getEnd() - 2, 1);
            }
        }
    }

    @Override
    void bind(ClipItem clip) {
        // Stores the clip and caches its lists and blocks for the other methods.
        this.clip = clip;
        ClipAssistant helper = (ClipAssistant) this.clip.getAssistant();
        this.lists = helper.getItems(clip);
        this.cells = (CellBlock[][]) helper.getBlocks();

        int[] root = clip.getRoots()[0][0];
        // Row count is inclusive: with root[3] at 2 and root[5] at 4, rowCount is 3.
        this.rowCount = root[5] - root[3] + 1;
    }

    @Override
    ArrayList getList(int r) {
        return (ArrayList) this.lists.get(r);
    }

    @Override
    boolean hasCell(int row, int col) {
    	// True when the source sheet holds a cell object at that position.
    	if (SectionLookup.getCell(getSheet(), row, col) != null) {
            return true;
        } else {
            return false;
        }  	
    }

    /**
     * The source sheet is the workbook sheet at root index 2.
     */
    private SheetModel getSheet() {
        return clip.getDataBinder().getWorkbook().getSheet(clip.getRoots()[0][0][2]);
    }

    /**
     * Source rows map to themselves.
     */
    @Override
    int mapIndex(int r) {
        return r;
    }

    @Override
    CellStyle getCellAt(int r, int c) {
        return getSheet().getStyle(r, c);
    }

    @Override
    Vector getShapes() {
        return getSheet().getShapes();
    }

    @Override
    float getScale(int r) {
        // A valid row attribute is converted to units and divided by 1000. For example, 1500 units
        // gives 1.5; an invalid attribute gives 0.
        int pos = getSheet().getRowAttribute(r, 16260);
        return (CodecUtil.isValid(pos)) ? ((float) Geometry.toUnits(pos)) / 1000 : 0;
    }
}
