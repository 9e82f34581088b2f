/*
 * Pastes a clipboard block of cells into a target block and returns the steps as one completed
 * ChangeList, or null when a message has been shown and nothing was queued. The source block is
 * tiled over the target as many whole times as fit, and can be transposed. paste writes the cell
 * contents through copyCellContents. pasteSpecial uses applyOperation instead, which combines
 * numeric and formula sources with the target's values. Both then queue format, shape, sheet-name,
 * revision and copy steps in a fixed order. Both read and reset the static RevisionTracker
 * counters, so those counters are shared by every paste.
 */
package app.clip.paste;

import app.sheet.formula.FormulaEvaluator;
import app.sheet.recalc.RecalcEngine;
import b.a2.formula.ref.FormulaBindingUtil;
import app.formula.FormulaRefUtil;
import app.formula.FormulaWriter;
import app.sheet.edit.RevisionTracker;
import app.sheet.edit.SheetOps;
import app.sheet.edit.VerticalSliceAction;
import app.doors.obj.FillCellBinding;
import app.sheet.layout.TextOps;
import app.hyperlink.LinkUtil;
import app.calc.cell.FormulaCell;
import app.layout.ChartHolder;
import app.style.CellStyle;
import app.cell.ChartValue;
import app.cell.IndexedRange;
import app.model.sheet.Assistant;
import app.model.sheet.CellAttributes;
import emo.doors.CellData;
import app.model.sheet.Formula;
import app.model.sheet.RangeDirtyRegion;
import app.model.sheet.SheetModel;
import app.model.sheet.StyleTable;
import app.model.sheet.Workbook;
import app.model.object.ObjectValue;
import app.font.FontInfo;
import app.ss.util.ClassLoaderUtil;
import app.ss.util.EmbedSSUtil;
import app.ss.util.IntKeys;
import app.ss.util.ObjectCellPool;
import app.ss.util.ValueUtil;
import app.ss.util.mark.LineBreakMark;
import app.media.insert.MediaItem;

import emo.doors.CodecUtil;
import emo.doors.CopyableObject;
import emo.doors.DocumentModel;
import emo.doors.StyleIndexMapper;
import emo.doors.undo.Change;
import emo.doors.undo.ChangeList;
import emo.doors.value.CellValue;
import emo.enative.ENativeMethods;
import emo.interfaces.graphics.ISolidObject;
import emo.sheet.ControlCell;
import emo.sheet.PooledCell;
import emo.sheet.StyleRegistry;
import emo.ss1.command.ConversionCommand;
import emo.sheet.layout.CellStyler;
import emo.sheet.layout.DoorLayoutUtil;
import emo.sheet.layout.RangeOps;
import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.link.ClipItem;

import java.awt.Rectangle;

/**
 * Keeps no state of its own. Every method casts its Assistant arguments to CellBlock to read start
 * and span, so the clip's assistant and the target must both be CellBlock instances, or the casts
 * throw ClassCastException.
 */
public class ClipPaster {

	/**
	 * Some steps write straight to the sheets: the cell contents, formats and the pasted-cell
	 * mark. Other steps come back as Change objects and are gathered in order, so undo replays
	 * them as one unit. pasteMode goes to copyCellContents, and it is also compared here with 6
	 * (fill command) and 8 (skips pasteWithTranspose).
	 */
	public static Change paste(ClipItem clip, Assistant no, boolean ignoreBlanks, boolean transposeFlag, int pasteMode) {
        ChangeList actions = new ChangeList();
        Assistant aSrc = (Assistant) clip.getAssistant();
        SheetModel srcSheet = aSrc.getSheet();
        SheetModel tgtSheet = no.getSheet();

        // Inclusive end coordinates are computed as start + span - 1. For example, startRow 4 with
        // rowSpan 3 covers rows 4 to 6.
        int tgtRow = ((CellBlock) no).startRow;
        int tgtCol = ((CellBlock) no).startCol;
        int tgtRows = ((CellBlock) no).rowSpan;
        int tgtCols = ((CellBlock) no).colSpan;

        // In an editable document, the partial-overlap check runs before any change is queued. On
        // failure the method returns null, so nothing is left half applied and there is nothing to
        // undo.
        if (!tgtSheet.getDocument().isReadOnly()) {
            if (SheetClipUtils.hasPartialOverlap(tgtSheet, tgtRow, tgtCol, (tgtRow + tgtRows) - 1, (tgtCol + tgtCols) - 1)) {
                MessageBox.showMessage("w10008");
                return null;
            }
            actions.addChange(RangeOps.clearIntersecting(tgtSheet, tgtRow, tgtCol, (tgtRow + tgtRows) - 1, (tgtCol + tgtCols) - 1));
        }
        // True only when source and target are the same sheet of the same document.
        boolean duplicate = aSrc.getDocumentId() == no.getDocumentId() && srcSheet.getId() == tgtSheet.getId();
        // The Rectangle holds a cell box with x as row, y as column, width as row span and height
        // as column span. intersects gives correct results because the source box is built the
        // same way.
        Rectangle bigPice = new Rectangle(tgtRow, tgtCol, tgtRows, tgtCols);
        // Merged regions and data validations in the target are removed, unless the paste lands on
        // its own source area on the same sheet or the workbook counts as protected.
        if (!(duplicate && bigPice.intersects(((CellBlock) aSrc).startRow, ((CellBlock) aSrc).startCol, ((CellBlock) aSrc).rowSpan, ((CellBlock) aSrc).colSpan)) && !DoorLayoutUtil.isProtectedSheet(no.getWorkbook())) {
            actions.addChange(tgtSheet.removeMergedRegions(tgtRow, tgtCol, tgtRows, tgtCols));
            actions.addChange(tgtSheet.removeDataValidations(tgtRow, tgtCol, tgtRows, tgtCols));
        }
        // Tiling is queued before the conversion command and before any cell is written by
        // copyCellContents.
        actions.addChange(CellPaste.tilePasteContent(aSrc, no, transposeFlag));
        actions.addChange(new ConversionCommand(tgtSheet, tgtRow, tgtCol, (tgtRow + tgtRows) - 1, (tgtCol + tgtCols) - 1));

        // Writes cells directly and appends only object removals to actions, so it must run after
        // the target area has been cleared.
        copyCellContents(clip, no, ignoreBlanks, transposeFlag, pasteMode, actions);

        // Formats are copied directly unless the source spans exactly 16384 columns or 1048576
        // rows with neither ignoreBlanks nor transpose set. For example, colSpan 16384 with both
        // flags false makes the test false, and a fill command is queued instead.
        if ((((CellBlock) aSrc).colSpan != 16384 && ((CellBlock) aSrc).rowSpan != 1048576) || ignoreBlanks || transposeFlag) {
            CellPaste.copyCellFormats(srcSheet.getDocument().getMainControl(), aSrc, no, ignoreBlanks, transposeFlag);
        } else {
            actions.addChange(RangeFillOps.createFillCommand(aSrc, no, pasteMode == 6));
        }
        CellPaste.markPastedCell(no);
        // Shapes and cell-anchored items are re-laid using the source and target boxes as two
        // separate rectangles. transposeFlag decides how rows and columns map.
        actions.addChange(ShapeTransformer.layoutShapes(srcSheet, tgtSheet, ((CellBlock) aSrc).startRow, ((CellBlock) aSrc).startCol, ((CellBlock) aSrc).rowSpan, ((CellBlock) aSrc).colSpan, tgtRow, tgtCol, tgtRows, tgtCols, transposeFlag));
        actions.addChange(ShapeTransformer.transformCells(srcSheet, tgtSheet, ((CellBlock) aSrc).startRow, ((CellBlock) aSrc).startCol, ((CellBlock) aSrc).rowSpan, ((CellBlock) aSrc).colSpan, tgtRow, tgtCol, tgtRows, tgtCols, transposeFlag));
        // Mode 8 skips this transposing paste step.
        if (pasteMode != 8) {
            actions.addChange(SheetPaste.pasteWithTranspose(aSrc, no, transposeFlag));
        }
        actions.addChange(CellPasteHelper.createSheetNameChange(srcSheet, tgtSheet, aSrc, no));
        // When revisions are tracked, the decision follows clip mode; otherwise it follows sheet
        // protection. The same test sets the revision flag inside copyCellContents.
        if (no.getWorkbook().getRevisionSettings().isTracking() ? PasteHandler.isInClipMode() : DoorLayoutUtil.isProtectedSheet(no.getWorkbook())) {
            // The current edit count is captured in the action first, and the static counters are
            // reset only afterwards. Reversing the order would store zero.
            actions.addChange(new VerticalSliceAction(no.getWorkbook(), RevisionTracker.editCount));
            RevisionTracker.limitWarned = false;
            RevisionTracker.editCount = 0;
        }
        // The copy command is queued last, and complete() closes the list before it is returned.
        actions.addChange(SheetClipUtils.createCopyCommand(tgtSheet, no));
        actions.complete();
        return actions;
    }

	/**
	 * Works like paste, with two differences. The values are combined through applyOperation using
	 * operation as the operator index. The structural steps (clearing, merge and validation
	 * removal, tiling, shapes) run only for pasteMode 0 or 6. Returns null after a message when
	 * the target hits a data range or a partial overlap.
	 */
	public static Change pasteSpecial(AppContext appModule, ClipItem clipData, Assistant target,
			int operation, boolean ignoreBlanks, boolean transposeFlag, int pasteMode) {
		Change change_PaintObjectIdPic;
		ChangeList last = new ChangeList();
		Assistant aSrc = (Assistant) clipData.getAssistant();
		SheetModel srcSheet = aSrc.getSheet();
		SheetModel destSheet = target.getSheet();
		int startRow1 = ((CellBlock) target).startRow;
		int startCol1 = ((CellBlock) target).startCol;
		int rowSpan1 = ((CellBlock) target).rowSpan;
		int colSpan1 = ((CellBlock) target).colSpan;
		// An exact match with a data range is refused with one message. A target that merely
		// contains a data range is refused with another. Both checks run before anything is
		// queued.
		if (!SheetClipUtils.matchesDataRange(appModule, target.getSheetName(), destSheet.getId(), startRow1, startCol1, rowSpan1, colSpan1)) {
			if (SheetClipUtils.containsDataRange(appModule, target.getSheetName(), destSheet.getId(), startRow1, startCol1, rowSpan1, colSpan1)) {
				MessageBox.showMessage("w10013");
				return null;
			}
		} else {
			MessageBox.showMessage("w10203");
			return null;
		}
		// Only modes 0 and 6 clear and reshape the target. The other modes leave merges,
		// validations and existing content structure in place.
		if (pasteMode == 0 || pasteMode == 6) {
			if (!destSheet.getDocument().isReadOnly()) {
				if (SheetClipUtils.hasPartialOverlap(destSheet, startRow1, startCol1, (startRow1 + rowSpan1) - 1, (startCol1 + colSpan1) - 1)) {
					MessageBox.showMessage("w10008");
					return null;
				}
				last.addChange(RangeOps.clearIntersecting(destSheet, startRow1, startCol1, (startRow1 + rowSpan1) - 1, (startCol1 + colSpan1) - 1));
			}
			boolean sameWindow = aSrc.getDocumentId() == target.getDocumentId() && srcSheet.getId() == destSheet.getId();
			Rectangle bigRec = new Rectangle(startRow1, startCol1, rowSpan1, colSpan1);
			if (!(sameWindow && bigRec.intersects((((CellBlock) aSrc).startRow), (((CellBlock) aSrc).startCol), (((CellBlock) aSrc).rowSpan), (((CellBlock) aSrc).colSpan))) && !DoorLayoutUtil.isProtectedSheet(target.getWorkbook())) {
				last.addChange(destSheet.removeMergedRegions(startRow1, startCol1, rowSpan1, colSpan1));
				last.addChange(destSheet.removeDataValidations(startRow1, startCol1, rowSpan1, colSpan1));
			}
			last.addChange(CellPaste.tilePasteContent(aSrc, target, transposeFlag));
		}
		// The conversion command is queued for every mode, before the values are combined.
		last.addChange(new ConversionCommand(destSheet, startRow1, startCol1, (startRow1 + rowSpan1) - 1, (startCol1 + colSpan1) - 1));
		applyOperation(clipData, target, operation, ignoreBlanks, transposeFlag, pasteMode, last);
		if ((((CellBlock) aSrc).colSpan != 16384 && ((CellBlock) aSrc).rowSpan != 1048576) || ignoreBlanks || transposeFlag) {
			CellPaste.copyCellFormats(srcSheet.getDocument().getMainControl(), aSrc, target, ignoreBlanks, transposeFlag);
		} else {
			last.addChange(RangeFillOps.createFillCommand(aSrc, target, pasteMode == 6));
		}
		CellPaste.markPastedCell(target);
		// Shapes move only in modes 0 and 6, matching the structural steps above.
		if (pasteMode == 0 || pasteMode == 6) {
			last.addChange(ShapeTransformer.layoutShapes(srcSheet, destSheet, ((CellBlock) aSrc).startRow, ((CellBlock) aSrc).startCol, (((CellBlock) aSrc).rowSpan), (((CellBlock) aSrc).colSpan), startRow1, startCol1, rowSpan1, colSpan1, transposeFlag));
			last.addChange(ShapeTransformer.transformCells(srcSheet, destSheet, ((CellBlock) aSrc).startRow, ((CellBlock) aSrc).startCol, (((CellBlock) aSrc).rowSpan), (((CellBlock) aSrc).colSpan), startRow1, startCol1, rowSpan1, colSpan1, transposeFlag));
		}
		if (pasteMode != 8) {
			last.addChange(SheetPaste.pasteWithTranspose(aSrc, target, transposeFlag));
		}
		// The sheet-name change is queued for modes 0, 6 and 1.
		if (pasteMode == 0 || pasteMode == 6 || pasteMode == 1) {
			change_PaintObjectIdPic = CellPasteHelper.createSheetNameChange(srcSheet, destSheet, aSrc, target);
			last.addChange(change_PaintObjectIdPic);
		}
		// change_PaintObjectIdPic is reused for each change in turn. Only the addChange calls
		// matter.
		if (target.getWorkbook().getRevisionSettings().isTracking() ? PasteHandler.isInClipMode() : DoorLayoutUtil.isProtectedSheet(target.getWorkbook())) {
			change_PaintObjectIdPic = new VerticalSliceAction(target.getWorkbook(), RevisionTracker.editCount);
			last.addChange(change_PaintObjectIdPic);
			RevisionTracker.limitWarned = false;
			RevisionTracker.editCount = 0;
		}
		change_PaintObjectIdPic = SheetClipUtils.createCopyCommand(destSheet, target);
		last.addChange(change_PaintObjectIdPic);
		last.complete();
		return last;
	}

	/**
	 * Writes each source cell into every tile of the target. Object removals go into last; cell
	 * data, hyperlinks, styles, formulas and revision attributes are written straight to
	 * destSheet. Afterwards it refreshes links and recalculates the target box once.
	 */
	private static void copyCellContents(ClipItem clipData, Assistant target, boolean ignoreBlanks, boolean transposeFlag, int pasteMode, ChangeList last) {
        Assistant aSrc = (Assistant) clipData.getAssistant();
        int srcRow = ((CellBlock) aSrc).startRow;
        int srcCol = ((CellBlock) aSrc).startCol;
        int destRow = ((CellBlock) target).startRow;
        int destCol = ((CellBlock) target).startCol;
        int srcRows = ((CellBlock) aSrc).rowSpan;
        int srcCols = ((CellBlock) aSrc).colSpan;
        int destRows = ((CellBlock) target).rowSpan;
        int destCols = ((CellBlock) target).colSpan;
        // Counts whole copies of the source that fit the target; integer division drops any
        // remainder. Without transpose, a 2x3 source in a 6x3 target gives 3 row blocks and 1
        // column block. With transpose, a 2x3 source in a 6x4 target gives 6/3 = 2 and 4/2 = 2.
        int rowBlocks = transposeFlag ? destRows / srcCols : destRows / srcRows;
        int colBlocks = transposeFlag ? destCols / srcRows : destCols / srcCols;
        int size = rowBlocks * colBlocks;
        SheetModel destSheet = target.getSheet();
        SheetModel srcSheet = aSrc.getSheet();
        Rectangle bigPice = new Rectangle(srcRow, srcCol, srcRows, srcCols);
        // The overlap test uses the source box as read from the block, before any visible-span
        // swap below.
        boolean constrain = bigPice.intersects(destRow, destCol, destRows, destCols);
        boolean availd = false;
        // availd is true only when the target box equals the source box exactly.
        if (srcRow == destRow && srcCol == destCol && srcRows == destRows && srcCols == destCols) {
            availd = true;
        }
        Formula srcForm = null;
        RangeDirtyRegion cb = null;
        int cbId = -1;
        // large fills bind plain formulas to one shared formula range
        boolean singleTask = false;
        // More than 5 copies (for example, 3 row blocks times 2 column blocks) turns on
        // shared-formula binding for type 0 formulas.
        if (size > 5) {
            singleTask = true;
        }
        boolean isInClipMode = target.getWorkbook().getRevisionSettings().isTracking() ? PasteHandler.isInClipMode() : DoorLayoutUtil.isProtectedSheet(target.getWorkbook());

        boolean duplicate = aSrc.getDocumentId() == target.getDocumentId() && srcSheet.getId() == destSheet.getId();
        // Pasting a block exactly onto itself iterates only the visible spans.
        if (duplicate && availd) {
            srcRows = ((CellBlock) aSrc).visibleRowSpan;
            srcCols = ((CellBlock) aSrc).visibleColSpan;
        }
        // For sheets with an id of at least 465537, each written cell is marked dirty.
        boolean above16m = destSheet.getId() >= 465537;
        boolean hasForImages = false;
        // The native EIO count is read once. A value above 1 sends every cell down the copyTo path
        // and runs TextOps.prepare on each copy.
        int eioCount = ENativeMethods.getRuningEIOCount();
        // A source object type of -1 returns before anything is written. paste still queues its
        // other steps.
        if (clipData.getSourceObjectType() == -1) {
            return;
        }
        Workbook fromBook = clipData.getDataBinder().getWorkbook();
        SheetModel fromContext = srcSheet;
        DocumentModel fromSpreadSheetDocument = srcSheet.getDocument();
        // For a whole-sheet source, the loop bounds switch to the source sheet's full row and
        // column counts.
        if (aSrc.isEntireSheet()) {
            int rows11 = destSheet.getRowCount() - 1;
            int rows22 = srcSheet.getRowCount() - 1;
            srcRows = srcSheet.getRowCount();
            srcCols = srcSheet.getColumnCount();
            if (rows22 < rows11) {
                // Target rows are emptied from the last one down to the source's last row index.
                // For example, with 100 target rows and 60 source rows, rows 99 down to 59 are
                // emptied. Those rows then get a style set across columns 0 to 16383.
                for (int row = rows11; row >= rows22; row--) {
                    int rowLength = destSheet.getRowLength(row);
                    for (int x = 0; x < rowLength; x++) {
                        destSheet.putCellObject(row, x, null);
                    }
                }
                CellStyler.applyShortStyleRange(destSheet, (short) 128, rows22, 0, rows11, 16383, 1024);
            }
        }
        Object pendingValue = null;
        // Happens when source and target share a sheet and overlap without being identical.
        if (duplicate && constrain && !availd) {
            aSrc.setContentSnapshot(null);
        }
        // Read once for the whole block. It decides later whether same-document cells are reused
        // or cloned.
        boolean isFormula = aSrc.hasFormula();
        int i_row = srcRows;
        // Walks source cells from the bottom-right corner back to the top-left.
        while (--i_row >= 0) {
            int i_col = srcCols;
            while (--i_col >= 0) {
                CellData srcAttr = aSrc.getCell(null, i_row, i_col);
                Object sample;
                CellStyle attr2;
                if (srcAttr == null) {
                    sample = null;
                    attr2 = null;
                } else {
                    sample = srcAttr.getValue();
                    // In a values-only clip, a formula is replaced by its cached result. The cell
                    // data itself is still copied below.
                    if (aSrc.isValuesOnly() && sample instanceof Formula) {
                        sample = ((Formula) sample).getCachedValue();
                    }
                    attr2 = aSrc.getWorkbook().getStyleTable().getStyle(srcAttr.getStyleId());
                }

                // blank source cells without their own format are skipped
                if (ignoreBlanks && sample == null && !(attr2 != null && attr2.customized)) {
                    continue;
                }
                srcForm = null;
                // In large fills, a type 0 formula gets one FillCellBinding spanning all its tiled
                // positions, from the first block to the last. For example, destRow 0, srcRows 2,
                // rowBlocks 4 and i_row 1 give rows 1 to 7.
                if (singleTask && sample instanceof Formula && ((Formula) sample).getType() == 0) {
                    cb = new FillCellBinding(destSheet, srcRow + i_row, srcCol + i_col, destRow + (transposeFlag ? i_col : i_row), destCol + (transposeFlag ? i_row : i_col), transposeFlag ? destRow + srcCols * (rowBlocks - 1) + i_col : destRow + srcRows * (rowBlocks - 1) + i_row, transposeFlag ? destCol + srcRows * (colBlocks - 1) + i_row : destCol + srcCols * (colBlocks - 1) + i_col, (Formula) ((CopyableObject) sample).clone());
                    // The sheet assigns the binding an id, which is stored on the binding. Its
                    // template formula is cloned for every destination.
                    cbId = destSheet.addSharedFormula(cb);
                    cb.setId(cbId);
                    srcForm = cb.getTemplateFormula();
                }
                // Control cells, chart, chart-holder and object values, and any cell while more
                // than one EIO is running, take the copyTo branch. All other cells go through
                // cloning or reuse.
                boolean nativeLoad = !(srcAttr instanceof ControlCell)
                        && (srcAttr == null || !(srcAttr.getValue() instanceof ChartValue))
                        && (srcAttr == null || !(srcAttr.getValue() instanceof ChartHolder))
                        && (srcAttr == null || !(srcAttr.getValue() instanceof ObjectValue))
                        && eioCount <= 1;
                for (int blockRow = rowBlocks - 1; blockRow >= 0; blockRow--) {
                    for (int blockCol = colBlocks - 1; blockCol >= 0; blockCol--) {
                        // Destination position of this source cell inside the current tile. With
                        // transpose, for example, destRow 10, srcCols 3, blockRow 1 and i_col 2
                        // give row 15.
                        int destRow2 = transposeFlag ? destRow + srcCols * blockRow + i_col : destRow + srcRows * blockRow + i_row;
                        int destCol2 = transposeFlag ? destCol + srcRows * blockCol + i_row : destCol + srcCols * blockCol + i_col;
                        CellData destAttr = destSheet.getCellData(destRow2, destCol2);
                        Object destContent = destSheet.getCellValue(destRow2, destCol2);
                        // Only control cells outside the source box, in an editable document, have
                        // their object removed. The removal is queued, and hasForImages triggers
                        // the cleanup at the end.
                        if (destAttr instanceof ControlCell && !bigPice.contains(destRow2, destCol2) && !destSheet.getDocument().isReadOnly()) {
                            int destRef = destAttr.getAttribute(32716);
                            if (ValueUtil.isValidId(destRef)) {
                                ISolidObject control = destSheet.getSolidObject(destRef);
                                if (control != null) {
                                    last.addChange(destSheet.getObjectModel().removeObject(control, 0));
                                    hasForImages = true;
                                }
                            }
                        }
                        // Existing object values are detached, and media items lose their editor
                        // owner, before the cell is overwritten.
                        if (destContent instanceof ObjectValue) {
                            destSheet.getObjectValues().removeObject(destSheet, (ObjectValue) destContent);
                        } else if (destContent instanceof MediaItem) {
                            PasteHandler.clearEditorOwner(destContent);
                        }
                        boolean bl2 = false;
                        CellData map;
                        if (nativeLoad) {
                            if (srcAttr == null) {
                                map = null;
                            } else if (aSrc.getDocumentId() == target.getDocumentId() && (duplicate && !isFormula || !(srcAttr.getValue() instanceof FormulaCell))) {
                                if (!isFormula && !(srcAttr.getValue() instanceof Formula)) {
                                    map = srcAttr;
                                } else {
                                    map = (CellData) ((CopyableObject) srcAttr).clone(fromContext, -1, destSheet, -1, 0);
                                }
                            } else if (fromSpreadSheetDocument == null) {
                                if (fromBook == null) {
                                    map = ObjectCellPool.obtain(srcAttr.getValue());
                                } else {
                                    map = (CellData) ((CopyableObject) srcAttr).clone(fromContext, -1, destSheet, -1, 0);
                                }
                            } else {
                                map = (CellData) ((CopyableObject) srcAttr).clone(fromContext, -1, destSheet, -1, 0);
                            }
                        } else {
                            // Control cells whose attribute 32716 holds a valid id are written
                            // with flags 1025, and only while the target document is editable.
                            if (srcAttr instanceof ControlCell && ValueUtil.isValidId(srcAttr.getAttribute(32716))) {
                                bl2 = true;
                            }
                            map = srcAttr != null ? srcAttr.copyTo(fromContext, -1, destSheet, -1, 1073741824, false) : null;
                            // Mode 8 removes attributes 32716 and 32709 from the copy.
                            if (pasteMode == 8 && map != null) {
                                map = map.removeAttribute(32716).removeAttribute(32709);
                            }
                            if (eioCount > 1 && map != null) {
                                TextOps.prepare(map, destSheet);
                            }
                        }
                        // A pooled copy whose style id is -2 is rebuilt from its value by the
                        // pool.
                        if (map instanceof PooledCell && map.getStyleId() == -2) {
                            map = ObjectCellPool.obtain(map.getValue());
                        }
                        // The style index is read before the cell is replaced, so mode 6 finds the
                        // target's earlier style in the registry.
                        int para = destSheet.getStyleIndex(destRow2, destCol2);
                        if (bl2) {
                            if (!destSheet.getDocument().isReadOnly()) {
                                destSheet.setCellDataWithFlags(destRow2, destCol2, map, 1025);
                            }
                        } else {
                            destSheet.setCellData(destRow2, destCol2, map);
                        }
                        // the cell's hyperlink (the sheet keeps the links by position) goes with it
                        LineBreakMark link = srcSheet.getHyperlink(srcRow + i_row, srcCol + i_col);
                        // Each destination gets its own clone of the link. A source without a link
                        // clears the destination's link.
                        destSheet.setHyperlink(destRow2, destCol2, link == null ? null : (LineBreakMark) link.clone(), 1);
                        if (above16m) {
                            destSheet.markCellDirty(destRow2, destCol2);
                        }
                        // The copied cell's value is the default. The formula branch below
                        // replaces it.
                        Object value = map != null ? map.getValue() : null;
                        // Mode 6 puts a copy of the cell's style, with its flags cleared, into the
                        // registry slot of the earlier style index, and applies it to the cell.
                        if (pasteMode == 6) {
                            StyleTable destStyleTable = destSheet.getBook().getStyleTable();
                            int paraIndex = ((StyleRegistry) destStyleTable).indexOf(para);
                            CellStyle attr = destSheet.getCellStyle(destRow2, destCol2);
                            if (attr == null) {
                                attr = new CellStyle(destSheet);
                            }
                            CellStyle tmpAttr = (CellStyle) attr.clone();
                            tmpAttr.clearFlags();
                            ((StyleRegistry) destStyleTable).replaceStyle(paraIndex, tmpAttr);
                            destSheet.setCellStyle(destRow2, destCol2, tmpAttr, 525312);
                        }
                        // Mode 8 stores the formula's cached result instead of a formula.
                        if (sample instanceof Formula) {
                            if (pasteMode == 8) {
                                destSheet.setCellValue(destRow2, destCol2, ((Formula) sample).getCachedValue(), 0);
                            } else {
                                // The source formula type is kept so that type 2 can be set again
                                // on the moved formula.
                                int sumVal = ((Formula) sample).getType();
                                // A shared binding takes precedence: each tile gets a fresh clone
                                // of its template.
                                if (srcForm != null) {
                                    value = ((CopyableObject) srcForm).clone();
                                } else if (transposeFlag) {
                                    if (((Formula) sample).getType() == 1) {
                                        // A type 1 formula is first expanded from the source
                                        // sheet's shared formula at this cell's offset from its
                                        // reference cell, and only then are its references moved. When the
                                        // type is not 1, value still holds the copied cell's value
                                        // from above.
                                        RangeDirtyRegion srcNum = srcSheet.getSharedFormulas()[ValueUtil.sharedFormulaIndex((Formula) sample)];
                                        value = FormulaRefUtil.copyAndRemap(srcNum.getFormula(), i_col + srcCol - srcNum.getCol(), i_row + srcRow - srcNum.getRow(), srcSheet, i_row + srcRow, i_col + srcCol, true);
                                    }
                                    // Transposed formulas have their references moved from the
                                    // source cell to this destination cell.
                                    value = FormulaRefUtil.transposeRefs((Formula) value, target.getWorkbook(), aSrc.getWorkbook(), destSheet.getId(), destSheet, srcRow + i_row, srcCol + i_col, destRow2, destCol2, false);
                                } else {
                                    // Without transpose, references shift by the tile's offset
                                    // from the source start. For example, srcRow 2, destRow 10,
                                    // srcRows 3 and blockRow 1 give a row shift of 11.
                                    value = FormulaRefUtil.remapFormula(target.getWorkbook(), aSrc.getWorkbook(), (Formula) sample, destSheet, srcSheet, srcRow + i_row, srcCol + i_col, destRow + srcRows * blockRow - srcRow, destCol + srcCols * blockCol - srcCol, false);
                                }
                                // Moved formulas belong to the target sheet's formula owner. Type
                                // 2 is set again when the source had it.
                                if (value != null && value instanceof Formula) {
                                    ((Formula) value).setOwner(destSheet.getFormulaOwner());
                                    if (sumVal == 2) {
                                        ((Formula) value).setType(2);
                                    }
                                }
                                destSheet.setCellValue(destRow2, destCol2, value, 0);
                            }
                        } else if (value instanceof IndexedRange) {
                            if (srcSheet != null) {
                                destSheet.putCellObject(destRow2, destCol2, ((IndexedRange) value).resolve(srcSheet.getDocument()));
                            } else {
                                destSheet.putCellObject(destRow2, destCol2, null);
                            }
                        } else if (value instanceof ObjectValue) {
                            destSheet.getObjectValues().attach(destSheet, destRow2, destCol2, (ObjectValue) value);
                        }
                        // While revisions are recorded, each written cell stores an edit record
                        // holding the earlier content and the new value.
                        if (isInClipMode) {
                            destSheet.setCellAttribute(destRow2, destCol2, 16249, RevisionTracker.recordCellEditNoCheck(target.getWorkbook(), ClassLoaderUtil.createInstance("b.a2.j.m.q", "\u4fee\u8ba2\u5355\u5143\u683c", destSheet.getIndex(), destContent, value, destRow2, destCol2, aSrc.getWorkbook())));
                        }
                    }
                }
                // Registers the binding held in cb under cbId after this source cell's tiles are
                // written.
                if (cbId != -1) {
                    FormulaBindingUtil.register((FillCellBinding) cb, cbId);
                }
            }
        }
        // One change notice, one link refresh and one recalculation cover the whole target box
        // after all the writes.
        destSheet.notifyChange(4L);
        LinkUtil.refreshLinksInRange(destRow, destCol, destRows, destCols, destSheet);
        RecalcEngine.recalcRange(destSheet.getBook(), destSheet, destRow, destCol, (destRow + destRows) - 1, (destCol + destCols) - 1);

        // If objects were removed and none remain on the sheet, actions 389 and 410 are disabled
        // and the object selection flag is cleared.
        if (hasForImages) {
        	destSheet.notifyChange(0x20000L);
        	// no object left on the sheet: disable the object actions
			if (!SheetOps.hasSolidObjects(destSheet)) {
	        	destSheet.getDocument().getMainControl().getActionManager().setActionEnabled(389, false);
	        	destSheet.getDocument().getMainControl().getActionManager().setActionEnabled(410, false);
	        	destSheet.getDocument().getMainControl().getViewState().objectSelected = false;
        	}
        }
    }

	/**
	 * Pastes the source as an operand against the target. Numeric and formula sources are combined
	 * cell by cell with the target's value using oper. Other sources only carry their style, in
	 * modes 0, 6 and 8. The tiling and transposed coordinates match copyCellContents.
	 */
	private static void applyOperation(ClipItem clipData, Assistant target,
			int oper, boolean ignoreBlanks, boolean transposeFlag, int pasteMode,
			ChangeList last) {
		Assistant aSrc = (Assistant) clipData.getAssistant();
		int srcRow = ((CellBlock) aSrc).startRow;
		int srcCol = ((CellBlock) aSrc).startCol;
		int destRow = ((CellBlock) target).startRow;
		int destCol = ((CellBlock) target).startCol;
		int srcRows = ((CellBlock) aSrc).rowSpan;
		int srcCols = ((CellBlock) aSrc).colSpan;
		int destRows = ((CellBlock) target).rowSpan;
		int destCols = ((CellBlock) target).colSpan;
		// Same tile counts as copyCellContents. For example, a 1x1 source on a 4x2 target gives 4
		// row blocks and 2 column blocks.
		int rowBlocks = transposeFlag ? destRows / srcCols : destRows / srcRows;
		int colBlocks = transposeFlag ? destCols / srcRows : destCols / srcCols;
		double dSrcNum = 0.0;
		Workbook book = aSrc.getWorkbook();
		Workbook des = target.getWorkbook();
		SheetModel destSheet = target.getSheet();
		SheetModel srcSheet = aSrc.getSheet();
		Rectangle bigPice = new Rectangle(srcRow, srcCol, srcRows, srcCols);
		boolean constrain = bigPice.intersects(destRow, destCol, ((CellBlock) target).rowSpan, ((CellBlock) target).colSpan);
		boolean oriented = false;
		if (srcRow == destRow && srcCol == destCol && srcRows == ((CellBlock) target).rowSpan && srcCols == ((CellBlock) target).colSpan) {
			oriented = true;
		}

		// Same revision test as in paste; it decides whether each changed cell gets an edit
		// record.
		boolean ret = target.getWorkbook().getRevisionSettings().isTracking() ? PasteHandler.isInClipMode() : DoorLayoutUtil.isProtectedSheet(target.getWorkbook());
		int cbId = -1;

		boolean duplicate = aSrc.getDocumentId() == target.getDocumentId() && srcSheet.getId() == destSheet.getId();
		// A block pasted exactly onto itself iterates only its visible spans.
		if (duplicate && oriented) {
			srcRows = ((CellBlock) aSrc).visibleRowSpan;
			srcCols = ((CellBlock) aSrc).visibleColSpan;
		}
		boolean bl = false;
		if (clipData.getSourceObjectType() == -1) {
			return;
		}
		if (duplicate && constrain && !oriented) {
			aSrc.setContentSnapshot(null);
		}
		// Cells without CellData are skipped in every mode, so they neither combine nor change
		// style.
		for (int x = srcRows - 1; x >= 0; x--) {
			for (int y = srcCols - 1; y >= 0; y--) {
				CellData srcAttr = aSrc.getCell(null, x, y);
				if (srcAttr == null) {
					continue;
				}
				Object srcContent = srcAttr.getValue();
				if (aSrc.isValuesOnly() && srcContent instanceof Formula) {
					srcContent = ((Formula) srcContent).getCachedValue();
				}
				// Only the value is tested here. A formatted blank is skipped too, unlike in
				// copyCellContents.
				if (ignoreBlanks && srcContent == null) {
					continue;
				}
				// Indexed ranges are resolved against the source document. The cell is skipped
				// when the source block has no sheet.
				if (srcContent instanceof IndexedRange) {
					if (aSrc.getSheet() == null) {
						continue;
					}
					srcContent = ((IndexedRange) srcContent).resolve(aSrc.getSheet().getDocument());
				}
				// Modes 2 and 8 use a formula's cached result as the operand.
				if ((pasteMode == 2 || pasteMode == 8) && srcContent instanceof Formula) {
					srcContent = ((Formula) srcContent).getCachedValue();
				}
				// Every tile position of a Long, Double or Formula source is combined; then the
				// loop moves to the next source cell.
				if (srcContent instanceof Long || srcContent instanceof Double || srcContent instanceof Formula) {
					for (int m2 = rowBlocks - 1; m2 >= 0; m2--) {
						for (int n = colBlocks - 1; n >= 0; n--) {
							int row12;
							int col12;
							if (transposeFlag) {
								row12 = destRow + m2 * srcCols + y;
								col12 = destCol + n * srcRows + x;
							} else {
								row12 = destRow + m2 * srcRows + x;
								col12 = destCol + n * srcCols + y;
							}
							Object destContent = destSheet.getCellValue(row12, col12);
							int para = destSheet.getStyleIndex(row12, col12);
							// Modes 0, 6 and 8 also copy the source style and attribute 32715
							// before the values are combined.
							if (pasteMode == 0 || pasteMode == 6 || pasteMode == 8) {
								int styleId = srcAttr.getStyleId();
								int styleIndex = -1;
								// Style ids below 1 map to -1. Higher ids are mapped from the
								// clip's style context into the target workbook's.
								if (styleId >= 1) {
									styleIndex = StyleIndexMapper.mapIndex(clipData.getDataBinder().getStyleContext(), target.getWorkbook().getStyleContext(), 268435484, styleId, 0);
								}
								if (pasteMode == 6) {
									StyleTable destStyleTable = destSheet.getBook().getStyleTable();
									int paraIndex = ((StyleRegistry) destStyleTable).indexOf(para);
									CellStyle attr = destStyleTable.getStyle(styleIndex);
									if (attr == null) {
										attr = new CellStyle(destSheet);
									}
									CellStyle attr2 = (CellStyle) attr.clone();
									attr2.clearFlags();
									((StyleRegistry) destStyleTable).replaceStyle(paraIndex, attr2);
									destSheet.setCellStyle(row12, col12, attr2, 525312);
								} else {
									destSheet.setStyleIndex(row12, col12, styleIndex, 1024);
								}
								int icon = srcAttr.getAttribute(32715);
								if (ValueUtil.isValidId(icon)) {
									destSheet.setCellAttribute(row12, col12, 32715, CodecUtil.convertAttribute(32715, icon, srcSheet.getAttributeTable(), destSheet.getAttributeTable(), 0));
								}
								CellData destAttr = destSheet.getCellData(row12, col12);
								// In a read-only document, a control cell outside the source box
								// skips this position entirely, arithmetic included.
								if (destAttr instanceof ControlCell && !bigPice.contains(row12, col12)) {
									if (destSheet.getDocument().isReadOnly()) {
										continue;
									}
									int destRef = destAttr.getAttribute(32716);
									if (ValueUtil.isValidId(destRef) && destSheet.getSolidObject(destRef) != null) {
										last.addChange(SheetOps.removeObjects(destSheet, row12, col12, row12, col12, 4));
										bl = true;
									}
								}
							}
							// Targets holding text or any other value are left unchanged; only
							// empty, numeric or formula targets are combined.
							if (destContent == null || destContent instanceof Long || destContent instanceof Formula || destContent instanceof Double) {
								// Given the guards above, this is true exactly when the source or
								// the target is a Formula. Two plain numbers, or a number over an
								// empty cell, go to the arithmetic branch.
								if (!(srcContent instanceof Double) && !(srcContent instanceof Long) || srcContent instanceof Formula
										|| (!(destContent instanceof Double) && !(destContent instanceof Long)
										|| destContent instanceof Formula) && destContent != null) {
									// build a formula combining the target and the pasted operand
									String cellCol;
									if (srcContent instanceof Formula) {
										// i_col2 holds the row shift and i_row the column shift
										// that remapFormula receives.
										int i_col2 = destRow + m2 * srcRows - srcRow;
										int i_row = destCol + n * srcCols - srcCol;
										Object value;
										if (transposeFlag) {
											if (((Formula) srcContent).getType() == 1) {
												RangeDirtyRegion srcNum = srcSheet.getSharedFormulas()[ValueUtil.sharedFormulaIndex((Formula) srcContent)];
												srcContent = FormulaRefUtil.copyAndRemap(srcNum.getFormula(), y + srcCol - srcNum.getCol(), x + srcRow - srcNum.getRow(), srcSheet, x + srcRow, y + srcCol, true);
											}
											value = FormulaRefUtil.transposeRefs((Formula) srcContent, des, book, destSheet.getId(), destSheet, srcRow + x, srcCol + y, row12, col12, false);
										} else {
											value = FormulaRefUtil.remapFormula(des, book, (Formula) srcContent, destSheet, aSrc.getSheet(), srcRow + x, srcCol + y, i_col2, i_row, false);
										}
										// The moved operand is written as parenthesised formula
										// text without its leading character, or as the value's
										// own text.
										if (value != "*REF!") {
											if (value instanceof Formula) {
												String formulaText = FormulaWriter.formulaText((Formula) value, destSheet, row12, col12);
												// For type 2, the first and last characters are
												// dropped before the usual leading character is
												// removed.
												if (((Formula) value).getType() == 2) {
													formulaText = formulaText.substring(1, formulaText.length() - 1);
												}
												cellCol = "(" + formulaText.substring(1) + ")";
											} else {
												cellCol = value.toString();
											}
										} else {
											cellCol = "(*REF!)";
										}
									} else if (srcContent instanceof Long) {
										cellCol = String.valueOf(srcContent);
									} else if (srcContent instanceof Double) {
										double dValue = (Double) srcContent;
										cellCol = String.valueOf(dValue);
									} else {
										cellCol = "0";
									}
									String myF;
									// The target formula's text also loses its leading character
									// and is wrapped in parentheses.
									if (destContent instanceof Formula) {
										String destText = FormulaWriter.formulaText((Formula) destContent, destSheet, row12, col12);
										myF = "=(" + destText.substring(1) + ")";
									} else if (destContent instanceof Long) {
										myF = "=" + String.valueOf(destContent);
									} else if (destContent instanceof Double) {
										double dDestNum = (Double) destContent;
										myF = "=" + String.valueOf(dDestNum);
									} else if (destContent == null) {
										myF = "=0";
									} else {
										myF = "=";
									}
									// The operator text comes from FontInfo.operators at index
									// oper. For example, a Long target of 10 and a source formula
									// whose text after the leading character is A1+1 give "=10",
									// then the operator, then "(A1+1)".
									String myF2 = myF + FontInfo.operators[oper] + cellCol;
									Object destF = null;
									FormulaEvaluator evaluator = FormulaEvaluator.instance;
									// The combined text is parsed and evaluated at the target
									// cell, and the result becomes the new content.
									destF = FormulaEvaluator.evaluateText(myF2, destSheet, row12, col12);
									// When calc mode is 1, the new formula's state is set to 0.
									if (destF instanceof Formula && EmbedSSUtil.getCalcMode() == 1) {
										((Formula) destF).setState(new Integer(0));
									}
									destSheet.setCellValue(row12, col12, destF, 0);
									if (ret) {
										destSheet.setCellAttribute(row12, col12, 16249, RevisionTracker.recordCellEditNoCheck(des, ClassLoaderUtil.createInstance("b.a2.j.m.q", "\u4fee\u8ba2\u5355\u5143\u683c", destSheet.getIndex(), destContent, destF, row12, col12, book)));
									}
								} else {
									Object result = null;
									// Both operands are widened to double, and an empty target
									// counts as 0.0.
									dSrcNum = ((Number) srcContent).doubleValue();
									double dDestNum = destContent == null ? 0.0 : ((Number) destContent).doubleValue();
									// oper 1 adds, 2 subtracts the source from the target, 3
									// multiplies and 4 divides the target by the source. For
									// example, target 10 and source 4 give 14, 6, 40 and 2.5.
									switch (oper) {
									case 1:
										result = IntKeys.toNumber(dSrcNum + dDestNum);
										break;
									case 2:
										result = IntKeys.toNumber(dDestNum - dSrcNum);
										break;
									case 3:
										result = IntKeys.toNumber(dDestNum * dSrcNum);
										break;
									case 4:
										// A zero divisor stores the error value 8 instead of
										// dividing.
										if (dSrcNum == 0.0) {
											result = CellValue.errorValue(8);
											break;
										}
										result = IntKeys.toNumber(dDestNum / dSrcNum);
										break;
									default:
										break;
									}
									// For oper outside 1 to 4, result stays null and the cell is
									// set to null.
									destSheet.setCellValue(row12, col12, result, 0);
									if (ret) {
										destSheet.setCellAttribute(row12, col12, 16249, RevisionTracker.recordCellEditNoCheck(des, ClassLoaderUtil.createInstance("b.a2.j.m.q", "\u4fee\u8ba2\u5355\u5143\u683c", destSheet.getIndex(), destContent, result, row12, col12, book)));
									}
								}
							}
						}
					}
					continue;
				}
				// Non-numeric sources leave the target's value as it is and only set style in
				// modes 0, 6 and 8.
				if (pasteMode == 0 || pasteMode == 6 || pasteMode == 8) {
					for (int m2 = rowBlocks - 1; m2 >= 0; m2--) {
						for (int n = colBlocks - 1; n >= 0; n--) {
							int row12;
							int col12;
							if (transposeFlag) {
								row12 = destRow + m2 * srcCols + y;
								col12 = destCol + n * srcRows + x;
							} else {
								row12 = destRow + m2 * srcRows + x;
								col12 = destCol + n * srcCols + y;
							}
							CellData destAttr = destSheet.getCellData(row12, col12);
							Object destContent = destSheet.getCellValue(row12, col12);
							int para = destSheet.getStyleIndex(row12, col12);
							if (destAttr instanceof ControlCell && !bigPice.contains(row12, col12) && !destSheet.getDocument().isReadOnly()) {
								int destRef = destAttr.getAttribute(32716);
								if (ValueUtil.isValidId(destRef) && destSheet.getSolidObject(destRef) != null) {
									last.addChange(SheetOps.removeObjects(destSheet, row12, col12, row12, col12, 4));
									bl = true;
								}
							}
							if (destContent instanceof MediaItem) {
								PasteHandler.clearEditorOwner(destContent);
							}
							// Here the edit record gets null as its earlier value and the current
							// target content as its new value.
							if (ret) {
								destSheet.setCellAttribute(row12, col12, 16249, RevisionTracker.recordCellEditNoCheck(des, ClassLoaderUtil.createInstance("b.a2.j.m.q", "\u4fee\u8ba2\u5355\u5143\u683c", destSheet.getIndex(), null, destContent, row12, col12, book)));
							}
							// The style is mapped as in the numeric branch. Outside mode 6, the
							// mapped index goes through the target registry's resolveStyleIndex
							// before being set.
							int styleId = srcAttr != null ? srcAttr.getStyleId() : -1;
							int styleIndex = -1;
							if (styleId >= 1 && clipData.getSourceObjectType() != -1) {
								styleIndex = StyleIndexMapper.mapIndex(clipData.getDataBinder().getStyleContext(), target.getWorkbook().getStyleContext(), 268435484, styleId, 0);
							}
							if (pasteMode == 6) {
								StyleTable destStyleTable = destSheet.getBook().getStyleTable();
								int paraIndex = ((StyleRegistry) destStyleTable).indexOf(para);
								CellStyle attr = destStyleTable.getStyle(styleIndex);
								if (attr == null) {
									attr = new CellStyle(destSheet);
								}
								CellStyle attr2 = (CellStyle) attr.clone();
								attr2.clearFlags();
								((StyleRegistry) destStyleTable).replaceStyle(paraIndex, attr2);
								destSheet.setCellStyle(row12, col12, attr2, 525312);
							} else {
								destSheet.setStyleIndex(row12, col12, destSheet.getStyleRegistry().resolveStyleIndex(styleIndex), 1024);
							}
						}
					}
				}
			}
		}
		// Refreshing links and recalculating the target box happen once, after all positions are
		// written.
		destSheet.notifyChange(4L);
		LinkUtil.refreshLinksInRange(destRow, destCol, destRows, destCols, destSheet);
		RecalcEngine.recalcRange(destSheet.getBook(), destSheet, destRow, destCol, (destRow + destRows) - 1, (destCol + destCols) - 1);

		// Same object cleanup as in copyCellContents, run when at least one object removal was
		// queued.
		if (bl) {
			destSheet.notifyChange(0x20000L);
			// no object left on the sheet: disable the object actions
			if (!SheetOps.hasSolidObjects(destSheet)) {
				destSheet.getDocument().getMainControl().getActionManager().setActionEnabled(389, false);
				destSheet.getDocument().getMainControl().getActionManager().setActionEnabled(410, false);
				destSheet.getDocument().getMainControl().getViewState().objectSelected = false;
			}
		}
	}

}
