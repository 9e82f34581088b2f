/*
 * Copies the cells, formats, ranges and drawing objects of a sheet region into a clip's data
 * binder, and sets up a clip to describe the current selection. pasteAll takes the union of a
 * CellBlock's ranges and copies from its model into the binder sheet view that has the same sheet
 * id. Every step looks that view up again by id, and the class keeps no fields. pasteFromClip
 * works on the clip's own binder. It chooses selected objects first, then a chart holder, then
 * cell regions. Each path stores roots, a CellBlock assistant and the source name on the clip, and
 * then sets the delay flag.
 */
package app.clip.paste;

import app.sheet.edit.SheetOps;
import app.conditional.ConditionalFormatting;
import app.sheet.edit.view.SheetData;
import app.drawing.control.FlagsArranger;
import app.calc.cell.FormulaCell;
import app.layout.ChartHolder;
import app.model.assist.AssistantInterface;
import app.model.media.data.MediaObjectData;
import emo.doors.CellData;
import app.model.sheet.Formula;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.cell.IndexedRange;
import app.object.group.ObjectGroup;
import app.office.view.ObjectSelection;
import app.shape.edit.ObjectArranger;
import app.object.edit.ObjectUtil;
import app.ss.util.ValueUtil;

import emo.doors.CellRange;
import emo.doors.CodecUtil;
import emo.doors.DocumentModel;
import emo.doors.SheetContent;
import emo.doors.StyleFactory;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.ss1.iter.CellIterator;
import emo.system.AppContext;
import emo.system.link.ClipItem;

import java.util.ArrayList;
import java.util.Vector;

public class PasteHelper {

	
	/**
	 * Folds merge over the array starting from its first element, so that element is merged with
	 * itself once. For two ranges the result is merge(merge(rr[0], rr[0]), rr[1]). An empty array
	 * fails at rr[0].
	 */
	public static CellRange union(CellRange[] rr) {
		CellRange range = rr[0];
		for (CellRange r : rr) {
			range = range.merge(r);
		}
		return range;
	}

	/**
	 * Placeholder blocks skip every cell-level step, but copySelectedObjects runs in both cases.
	 * Each step reads from the block's model and writes to the binder view that has the same id.
	 */
	public static void pasteAll(CellBlock cbk, DocumentModel binder) {
		SheetModel drView = cbk.getModel();
		CellRange region = union(cbk.getRanges());
		if (!cbk.isPlaceholder()) {
			copyCellData(drView, region, binder);
			copyLineAttributes(drView, region, binder);
			copyAttributes	  (drView, binder);
			copyFormats		  (drView, region, binder);
			copyObjectLayout  (cbk, binder);
			copyIntersectingRanges(drView, region, binder);
			copySolidObjects  (cbk, region, binder);
		}
		copySelectedObjects  (drView, region, binder);
	}

	/**
	 * The cast assumes the binder's view for this sheet id is a SheetModel.
	 */
	private static void copyCellData(SheetModel drView, CellRange region, DocumentModel binder) {
		copyCellValues(drView, region, (SheetModel) binder.getSheetView(drView.getId()));
	}

	/**
	 * Each cell in the region is copied from dst into cache at the same row and column. A Formula
	 * value is then replaced by its result, and an IndexedRange by its value resolved with dst's
	 * default index, so cache receives plain values. Cells where copyCell returns null are
	 * skipped. If cache is the same object as dst, the substituted data is not written back, so
	 * the sheet keeps its formulas.
	 */
	public  static void copyCellValues(SheetModel dst, CellRange region, SheetModel cache) {
		CellIterator citer = dst.iterate (
				region.getFirstRow(), region.getFirstCol(), 
				region.getLastRow(), region.getLastCol());
		while (citer.hasNext()) {
			int r = citer.currentRow();
			int c = citer.currentCol();
			CellData data = CodecUtil.copyCell(dst, r, c, cache, r, c, 0x50000000);
			if (data == null)
				continue;

			Object val = data.getValue();
			if (val instanceof Formula) {
				data = data.withValue(((Formula) val).getResult());
			}
			else if (val instanceof IndexedRange) {
				data = data.withValue(((IndexedRange) val).resolve(dst.getDefaultIndex()));
			}
			if (cache != dst)
				cache.setCell(r, c, data);
		}
	}

	/**
	 * Rows are copied with column -1 and columns with row -1. This carries row-level and
	 * column-level data rather than cell contents. Spans are clamped to the sheet limits: a
	 * 1500-row span with a row limit of 1000 copies 1000 rows from the first row. The cache's
	 * default style is set before the loops.
	 */
	protected static void copyLineAttributes(SheetModel drView, CellRange range, DocumentModel binder) {
		int x = range.getFirstRow();
		int y = range.getFirstCol();
		int rows = range.getRowSpan();
		int rmax = drView.getRowLimit();
		rows = rows > rmax ? rmax : rows;
		int cols = range.getColSpan();
		int cmax = drView.getColLimit();
		cols = cols > cmax ? cmax : cols;
		SheetModel cache = (SheetModel) binder.getSheetView(drView.getId());

		Workbook bk_wb = binder.getActiveSheet();
		cache.setDefaultStyle(StyleFactory.buildStyle(
				drView.getWorkbook().getId(), bk_wb.getId(),
				268435484, drView.getDefaultStyle(), 0));

		for (int i = 0; i < rows; i++) {
			CodecUtil.copyCell(drView, x + i, -1, cache, x + i, -1, 0x50000000);
		}
		for (int j = 0; j < cols; j++) {
			CodecUtil.copyCell(drView, -1, y + j, cache, -1, y + j, 0x50000000);
		}
	}

	// copy the formats of the region into the destination sheet
	protected static void copyFormats(SheetModel dst, CellRange region, DocumentModel binder)
	{
		// The binder view is looked up with dst's id. The same one-element range array is passed
		// for both sides of copyRegions and for the conditional-format copy, so positions are kept
		// unchanged.
		SheetModel src = (SheetModel) binder.getSheetView(dst.getId());

		CellRange[] ranges = new CellRange[] { region };
		Workbook wb_src = dst.getWorkbook();
		wb_src.copyRegions(
				new SheetModel[] { dst }, ranges, new SheetModel[] { src }, ranges,
				13, false, null);

		// copy conditional formats
		ConditionalFormatting.copyRuleFormats(dst, region, src);
	}

	/**
	 * Handles two attribute slots, (216,2) and (216,0). Each is passed through ValueUtil.copyValue
	 * and stored on the binder view only when it is a non-empty int array. A null or empty value
	 * leaves the binder's attribute as it was.
	 */
	protected static void copyAttributes(SheetModel dst, DocumentModel dst_binder) {
		SheetModel src = (SheetModel) dst_binder.getSheetView(dst.getId());
		Object val = dst.getAttribute(216, 2);
		if (val != null && ((int[]) val).length > 0) {
			src.setAttribute(216, 2, (int[]) ValueUtil.copyValue(val));
		}

		val = dst.getAttribute(216, 0);
		if (val != null && ((int[]) val).length > 0) {
			src.setAttribute(216, 0, (int[]) ValueUtil.copyValue(val));
		}
	}

	protected static void copyObjectLayout(CellBlock cbk, DocumentModel dst_doc) {
		// bind the sheet data of the cached state to the destination sheet
		SheetModel src   = cbk.getModel();
		// Sheet data and regions are both taken at the block's cache state, so the ranges match
		// the bound data. The regions are split at hidden rows before they are applied.
		SheetModel dst_sm = (SheetModel) dst_doc.getSheetView(src.getId());
		int cache_state = cbk.getCacheState();
		SheetData dst_sheet_data = src.getSheetDataAt(cache_state).bindTo(dst_sm);
		Vector dst_regions = src.getRegions(cache_state);
		dst_regions = SheetClipUtils.splitHiddenRows(src, dst_regions);
		Vector dst_ranges = dst_regions;
        // If either flag bit 0x4 or 0x8 is set, the ranges are applied for indices 0 through 3.
        // Otherwise they are applied only at the data's own style index.
        if ((dst_sheet_data.getFlags() & 0xc) != 0)
		{
			dst_sheet_data.applyRange(0, dst_ranges);
			dst_sheet_data.applyRange(1, dst_ranges);
			dst_sheet_data.applyRange(2, dst_ranges);
			dst_sheet_data.applyRange(3, dst_ranges);
		}
		else
			dst_sheet_data.applyRange(dst_sheet_data.getStyleIndex(), dst_ranges);
		// Records the bound data's index in the binder sheet as a one-element array under
		// attribute (210,1).
		dst_sm.setAttribute(210, 1, new int[]{dst_sheet_data.getIndex()});
	}

	/**
	 * Replaces the binder sheet's range list with clones of only those source ranges that lie
	 * wholly inside the region. Example: with first row 2 and a span of 4 (rows 2..5), a range
	 * over rows 3..5 is kept, but one over rows 4..6 is dropped because 6 > 2+4-1. A null source
	 * list leaves an empty list.
	 */
	protected static void copyIntersectingRanges(SheetModel drView, CellRange range, DocumentModel binder) {
		SheetModel cache = (SheetModel) binder.getSheetView(drView.getId());
		int x1 = range.getFirstRow();
		int y1 = range.getFirstCol();
		int rows = range.getRowSpan();
		int cols = range.getColSpan();

		Vector ranges = drView != null ? drView.getRangeList() : null;
		int n = ranges == null ? 0 : ranges.size();
		Vector sub = new Vector();
		for (int i = 0; i < n; i++) {
			CellRange copy = (CellRange) ranges.elementAt(i);
			int r1 = copy.getMinRow();
			int c1 = copy.getMinCol();
			int r2 = copy.getMaxRow();
			int c2 = copy.getMaxCol();
			// keep only the ranges lying completely inside the region
			if (r1 >= x1 && r2 <= (x1 + rows - 1)
					&& c1 >= y1 && c2 <= (y1 + cols - 1)) {
				CellRange eclone = (CellRange) copy.clone();
				sub.add(eclone);
			}
		}
		cache.setRangeList(sub);
	}

	/**
	 * Runs only when the block has a special value, the model is non-null and its workbook is not
	 * read-only. Rows are clamped with getMaxRows and columns with getColLimit.
	 */
	protected static void copySolidObjects(CellBlock cbk, CellRange range, DocumentModel binder) {
		SheetModel src = cbk.getModel();
		if (cbk.hasSpecialValue() == false || src == null || src.getWorkbook().isReadOnly()) {
			return;
		}
		SheetContent content = src.getContent();

		SheetModel dst = (SheetModel ) binder.getSheetView(src.getId());
		Vector vo, vn;
		int x1 = range.getFirstRow();
		int y1 = range.getFirstCol();
		int rows = range.getRowSpan();
		int rmax = src.getMaxRows();
		rows = rows > rmax ? rmax : rows;
		int cols = range.getColSpan();
		int cmax = src.getColLimit();
		cols = cols > cmax ? cmax : cols;

		vo = new Vector();
		vn = new Vector();

		// Each cell of the clamped region is probed for an object id. Each object found is
		// inserted into the binder, and the copy is looked up by the column number that
		// insertObject returns.
		for (int j = 0; j < rows; j++) {
			for (int k = 0; k < cols; k++) {
				int id = SheetOps.findObjectIdAt(src, x1 + j, y1 + k);
				if (id == -1) {
					continue;
				}
				ISolidObject obj = src.getObjectById(id);
				if (obj == null) {
					continue;
				}
				int index = src.getDocFlags().objectIndex(obj);
				int column = CodecUtil.insertObject(
						content, 49, index, binder, 49, -1, 0);
				ISolidObject obj_new = binder.getSheetView(content.getSheetIndex())
					.getObjectByIndex(49, column);
				// Old and new objects are added together and only when the copy exists, so vo and
				// vn stay index-aligned for ObjectArranger.arrange.
				if (obj_new != null) {
					obj_new.setColumnNumber(column);
					vo.add(obj);
					vn.add(obj_new);
				}
				// For media data, an assistant is built in the binder from the source formula cell
				// and passed to createCopyTarget together with the new object's data.
				SolidContentInterface dsi = obj.getDataByPointer();
				if (dsi != null && obj_new != null
						&& dsi instanceof MediaObjectData) {
					MediaObjectData mo_data = (MediaObjectData) dsi;
					FormulaCell fc = mo_data.getFormulaCell();
					AssistantInterface asst =  mo_data.getContainer()
						.getHelper().createAssistant(binder, fc);
					MediaObjectData mo_new_data =  (MediaObjectData) obj_new.getDataByPointer();
					SheetClipUtils.createCopyTarget(mo_new_data, asst, obj_new, false, null);
				}
			}
		}
		// All the new column numbers go to the binder sheet content in one applyChange call, and
		// the originals are then paired with their copies in order.
		int n = vn.size();
		if (n > 0) {
			int[] nr = new int[n];
			ISolidObject[] oo = (ISolidObject[]) vo.toArray(new ISolidObject[n]);
			ISolidObject[] nn = (ISolidObject[]) vn.toArray(new ISolidObject[n]);
			for (int i = 0; i < n; i++) {
				nr[i] = nn[i].getColumnNumber();
			}

			dst.getContent().applyChange(201, 43, nr);
			ObjectArranger.arrange(oo, nn);
		}
	}

	/**
	 * Returns early when there are no flags, no selected indices, or no objects in the region.
	 * Bounds are inclusive: first row 10 with span 3 gives rows 10..12. collectObjects takes both
	 * row bounds before both column bounds.
	 */
	protected static void copySelectedObjects(SheetModel dst, CellRange range, DocumentModel binder) {
		FlagsArranger flags = dst.getDocFlags();
		if (flags == null) {
			return;
		}
		int[] drSelIdx = flags.getIndices();
		if (!(drSelIdx != null && drSelIdx.length != 0)) {
			return;
		}
		int x1 = range.getFirstRow();
		int y1 = range.getFirstCol();
		int x2 = x1 + range.getRowSpan() - 1;
		int y2 = y1 + range.getColSpan() - 1;
		Vector ov = flags.collectObjects(x1, x2, y1, y2, true);
		int n;
		if (ov == null || (n = ov.size()) == 0) {
			return;
		}
		ISolidObject[] objects = new ISolidObject[n];
		ov.toArray(objects);
		copyObjectArray(dst, objects, binder);
	}

	/**
	 * Capacity for n objects is reserved in the binder's flags before any insert. Objects of type
	 * 7 pass a non-zero final argument to insertObject, and all others pass 0. index[i] is
	 * recorded even when the lookup of the copy returns null.
	 */
	protected static void copyObjectArray(SheetModel drView, ISolidObject[] obj, DocumentModel binder)
	{
		SheetContent dst_doc = drView.getContent();
		SheetModel dst_sm = (SheetModel ) binder.getSheetView(drView.getId());
		int n = obj.length;
		ISolidObject[] dst_obj = new ISolidObject[n];
		FlagsArranger dstFlags = dst_sm.getDocFlags();
		dstFlags.ensureCapacity(n);
		int[] index = new int[n];
		for (int i = 0; i < n; i++) {
			int idx = drView.getDocFlags()
					.objectIndex(obj[i]);
			int emot = obj[i].getObjectType() == 7 ? 268435456
					: 0;
			index[i] = CodecUtil.insertObject(dst_doc,
					49, idx, binder,
					49, -1, emot);
			dst_obj[i] = binder.getSheetView(dst_doc.getSheetIndex()).getObjectByIndex(
							49, index[i]);
			if (dst_obj[i] != null)
				dst_obj[i].setColumnNumber(index[i]);

			SolidContentInterface dsi = obj[i].getDataByPointer();
			if (dsi != null && dst_obj[i] != null
					&& dsi instanceof MediaObjectData) {
				MediaObjectData mo_data = (MediaObjectData) dsi;
				FormulaCell fc = mo_data.getFormulaCell();
				AssistantInterface asst =  mo_data.getContainer()
					.getHelper().createAssistant(binder, fc);
				MediaObjectData mo_new_data =  (MediaObjectData) dst_obj[i].getDataByPointer();
				SheetClipUtils.createCopyTarget(mo_new_data, asst, dst_obj[i], false, null);
			}
			else {// group-object?
				// Children are paired with the copied group's children by position. copiedChildren
				// must therefore have an entry at every index whose source child carries media
				// data.
				if (obj[i] instanceof ObjectGroup && dst_obj[i] != null) {
					ISolidObject[] children = ((ObjectGroup) obj[i]).getObjects();
					ISolidObject[] copiedChildren = ((ObjectGroup) dst_obj[i]).getObjects();
					for (int j = 0; j < children.length; j++) {
						if (children[j] != null) {
							dsi = children[j].getDataByPointer();
							if (dsi != null
									&& dsi instanceof MediaObjectData) {
								MediaObjectData mo_data = (MediaObjectData) dsi;
								FormulaCell fc = mo_data.getFormulaCell();
								AssistantInterface asst =  mo_data.getContainer()
									.getHelper().createAssistant(binder, fc);
								MediaObjectData mo_new_data =  (MediaObjectData) copiedChildren[j].getDataByPointer();
								SheetClipUtils.createCopyTarget(mo_new_data, asst, copiedChildren[j], false, null);
							}
						}
					}
				}
			}
		}
		// One applyChange covers the indices of every inserted object, after all inserts are done.
		dst_sm.getContent().applyChange(201,
				43, index);
		ObjectArranger.arrange(obj, dst_obj);
	}

	
	/**
	 * Returns silently when the binder, its active workbook, or any sheet is missing. Selected
	 * objects take priority, then a chart holder stored in the sheet content at (202,1), and only
	 * then the cell regions.
	 */
	public static void pasteFromClip(AppContext context, ClipItem clip) {
        DocumentModel binder = clip.getDataBinder();
    	if (binder == null)
    		return;

		Workbook drBook = binder.getActiveSheet();
        if (drBook == null)
        	return;

        // procedure to obtain current sheet
		SheetModel drView = drBook.getCurrentSheet();
		// With no current sheet, the code falls back to the first sheet in the workbook.
		if (drView == null) {
			Vector vec = drBook.getSheets();
			if (vec == null || vec.size() == 0) {
				return;
			}
			drView = (SheetModel) vec.get(0);
			if (drView == null) return;
		}
		String binderId = drBook.getName();
        int id = drView.getId(); 

        // get the selected objects
        ISolidObject[] selected = getSelectedObjects2(drView);
        if (selected != null && selected.length > 0) {
            // paste graphic objects
        	pasteObjects(context, clip, drView, selected);
        	return;
        }

        // check special sheet objects, chart,...
        Object obj = drView.getContent().getObject(202, 1);
        ChartHolder ch = null;
        if (obj instanceof ChartHolder) {
            ch = (ChartHolder) obj;
            pasteShapeObject(context, clip, drView, ch);
        	return;
        }

        // The cache state is the sheet id itself when ValueUtil.typeOf classifies it as type 10.
        // Otherwise it is the workbook's active sheet index.
        int cache_state = ValueUtil.typeOf(id) == 10
			? id : drBook.getActiveSheetIndex();
        Vector vec = drView.getRegions(cache_state);
    	if (vec == null) return;

    	CellBlock clipObj = null;

    	CellRange[][] cc = null;
    	// stick to the multiple selections...
    	if (vec.size() > 1) {
    		vec = ValueUtil.copyValue(vec);
    		SheetClipUtils.isRegularGrid(vec);
    		cc = SheetClipUtils.toGrid(vec);
    		clipObj = new CellBlock(context, drBook, drView, cc, true);
    	}
    	else {
    		CellRange r = (CellRange) vec.get(0);

        	// x1, y1: working coordinates
        	int x1 = r.getFirstRow();
        	int y1 = r.getFirstCol();
        	int x2 = r.getLastRow();
        	int y2 = r.getLastCol();

        	AssistantInterface clip_assistant = clip.getAssistant();
	        if (clip_assistant instanceof CellBlock) {
	        	clipObj = (CellBlock) clip_assistant;
	        	clipObj.initRange(drBook, drView, x1, y1, x2, y2, true);
	        }else {
	        	clipObj = new CellBlock(drBook, drView, x1, y1, x2, y2);
	        }
    	}

		clipObj.setCacheState(cache_state);
        // Bounds come from the block's own counts: first row 4 with rowCount 3 gives x2 = 6. The
        // extended counts give x2ext and y2ext, which only the single-region path uses, to copy
        // objects.
        int rows = clipObj.rowCount;
    	int cols = clipObj.colCount;
    	int x1 = clipObj.getFirstRow();
    	int y1 = clipObj.getFirstCol();
    	int x2 = x1 + rows - 1; 
    	int y2 = y1 + cols - 1;
    	int x2ext = x1 + clipObj.extRowCount - 1; 
    	int y2ext = y1 + clipObj.extColCount - 1; 

        // One root of seven ints: slot 0 stays 0, slot 1 is a fixed tag, slot 2 is the sheet id,
        // and slots 3 to 6 are the inclusive bounds.
        int[][][] roots = new int[1][][];
        int[][] root = new int[1][];
        root[0] = new int[7];
        root[0][1] = 983040;
        root[0][2] = id;
        root[0][3] = x1;
        root[0][4] = y1;
        root[0][5] = x2;
        root[0][6] = y2;
    	roots[0] = root;
        clip.setRoots(roots);
        clip.setAssistant(clipObj);
        clip.setSourceBinderName(binderId);
        // Each grid cell gets its own text nodes and object copy. The inner bound is cc[0].length
        // for every row, so the grid must be rectangular.
        if (cc != null) {
        	for (int i = 0, m = cc.length; i < m; i++) {
        		for (int j = 0, n = cc[0].length; j < n; j++) {
	        		CellRange rr = cc[i][j];
	        		x1 = rr.getMinRow();
	        		y1 = rr.getMinCol();
	        		x2 = rr.getMaxRow();
	        		y2 = rr.getMaxCol();
	        		PasteHandler.attachTextNodes(drView, clipObj, x1, y1, x2, y2);
	            	PasteHandler.copyObjectsToClip(
	                        drView, clip, x1, y1, x2, y2, true);
	        	}
        	}
        }
        else {
        	// Text nodes use the base bounds, while objects are copied over the extended bounds.
        	PasteHandler.attachTextNodes(drView, clipObj, x1, y1, x2, y2);
        	PasteHandler.copyObjectsToClip(
                    drView, clip, x1, y1, x2ext, y2ext, true);
        }
        // The delay flag is set only after roots, assistant and source name are all on the clip.
        clip.setDelayFlag(true);
	}

	/**
	 * Builds one root per object from the sheet index and the object's index in the sheet flags. A
	 * text box of type 3, at top level or as a direct child of a group, marks the assistant dirty.
	 * Media data in objects or in first-level group children adds an assistant to the clip's text
	 * nodes.
	 */
	private static void pasteObjects(AppContext context, ClipItem clip, SheetModel drView, ISolidObject[] obj) {
        int n = obj.length;

    	int[][][] roots = new int[1][][];
        int[][] root = new int[n][7];
        boolean hasTextBox = false;
        // attach text nodes with this clip
        ArrayList nodes = new ArrayList();
        for (int i = 0; i < n; i++) {
        	int index = drView.getDocFlags()
				.objectIndex(obj[i]);
        	root[i] = new int[] {
        			1, 1769472, drView.getContent().getSheetIndex(),
        			49, index, -1, -1};
        	if (obj[i].getObjectType() == 3) {
        		hasTextBox = true;
        	}
			SolidContentInterface dsi = obj[i].getDataByPointer();
			if (dsi != null
					&& dsi instanceof MediaObjectData) {
				MediaObjectData mo_data = (MediaObjectData) dsi;
				FormulaCell fc = mo_data.getFormulaCell();
				AssistantInterface asst =  mo_data.getContainer()
					.getHelper().createAssistant(clip.getDataBinder(), fc);
				nodes.add(asst);
			}
			else {// group-object?
				if (obj[i] instanceof ObjectGroup) {
					ISolidObject[] children = ((ObjectGroup) obj[i]).getObjects();
					// attach objects to clip
					for (int j = 0; j < children.length; j++) {
						if (children[j] != null) {
				        	if (children[j].getObjectType() == 3) {
				        		hasTextBox = true;
				        	}
							dsi = children[j].getDataByPointer();
							if (dsi != null
									&& dsi instanceof MediaObjectData) {
								MediaObjectData mo_data = (MediaObjectData) dsi;
								FormulaCell fc = mo_data.getFormulaCell();
								AssistantInterface asst =  mo_data.getContainer()
									.getHelper().createAssistant(clip.getDataBinder(), fc);
								nodes.add(asst);
							}
						}
					}
				}
			}
        }
        roots[0] = root;
        clip.setRoots(roots);

        // smallest start row and start column of the objects
        int left = -1, top = -1;
        // left ends as the smallest row among all start and end rows, and top as the smallest
        // column. -1 means not yet set. Example: objects spanning rows 5..3 and 2..8 give left =
        // 2.
        for (int i = 0; i < n; i++) {
            left = left > Math.min(obj[i].getStartRow(), obj[i].getEndRow()) || left == -1
                ? Math.min(obj[i].getStartRow(), obj[i].getEndRow())	: left;
            top = top > Math.min(obj[i].getStartColumn(), obj[i].getEndColumn()) || top == -1
                   ? Math.min(obj[i].getStartColumn(), obj[i].getEndColumn())  : top;
        }
        // obtain package type
        context.getClipManager().setCopyObjectType(clip, obj);

		// Locked when the first object belongs to a group. Any negative left or top becomes 0
		// before being stored as group and flow index.
		CellBlock svObj = new CellBlock(drView.getWorkbook(), drView);
        svObj.setLocked(ObjectUtil.getGroupOf(obj[0]) != null);
        svObj.setGroupIndex(left < 0 ? 0 : left);
        svObj.setFlowIndex (top  < 0 ? 0 : top);
        svObj.setDirty(hasTextBox);
        clip.setAssistant(svObj);
        clip.setSourceBinderName(drView.getWorkbook().getName());

        // Text nodes are set only when at least one media assistant was collected.
        if (nodes.size() > 0)
        	clip.setTextObjectNodes((AssistantInterface[]) 
                	nodes.toArray(new AssistantInterface[0]));
        clip.setDelayFlag(true);
	}

	public static ISolidObject[] getSelectedObjects2(SheetModel model) {
		// bit 1: skip charts, bit 2: resolve an object selection
		int aimed = 3;
    	// aimed is fixed at 3, so charts of type 16 are always excluded and a single type-21
    	// selection is always expanded. Objects counted after the 1000th get border painting
    	// turned off. If nothing is selected and the first object has application type 2, selected
    	// animation paths are collected instead. Null is returned when nothing is found.
    	ISolidObject[] objs = model.getDocFlags().getCurrentObjects();
		ISolidObject[] resultArray = null;
		boolean ignoreChart = (aimed & 1) != 0;
		ArrayList list = new ArrayList();
		if (objs != null) {
			int n = objs.length;
			int count = 0;
			for (int i = 0; i < n; i++) {
				if (objs[i].isSelected()
						&& !(ignoreChart
						&& objs[i].getObjectType() == 16)) {
					count ++;
					list.add(objs[i]);
					if (count > 1000) {
						objs[i].setPaintBorder(false);
					}
				}
			}
			if (n > 0 && objs[0].getApplicationType() == 2
				&& list.size() == 0) { // selected animation path objects
				for (int i = 0; i < n; i ++) {
					int[] ref = objs[i].getAnimationPathByPointer();
					if (ref != null) {
						for (int j = 0, s = ref.length; j < s; j ++) {
							ISolidObject temp = objs[i].getAnimationPath(ref[j]);
							if (temp != null && temp.isSelected()) {
								list.add(temp);
							}
						}
					}
				}
			}
			if (list.size() > 0) {
				if ((aimed & 2) != 0) {
					resultArray = getGroupedObjects(list);
				}
				if (resultArray == null) {
					resultArray = new ISolidObject[list.size()];
					list.toArray(resultArray);
				}
			}
		}
		list.clear();
		return resultArray;
	}

	/**
	 * Expands only a list holding exactly one object of type 21, through its ObjectSelection.
	 * Otherwise it returns null, and the caller then uses the plain list.
	 */
	private static ISolidObject[] getGroupedObjects(ArrayList list) {
		ISolidObject[] grouped = null;
		if (list.size() == 1 && ((ISolidObject) list.get(0)).getObjectType()==21){
			grouped = ((ObjectSelection)list.get(0)).getSelectedObjects();
		}
		return grouped;
	}

	/**
	 * The root points at content slot (202,1), the same slot pasteFromClip reads the chart from.
	 * Group and flow index are 0, the assistant is dirty and the shape type is 5.
	 */
	private static void pasteShapeObject(AppContext context, ClipItem clip, SheetModel drView, ChartHolder ch) {
		int x1, y1;

    	x1 = 0;
    	y1 = 0;

    	int[][] root = new int[1][7];
    	root[0] = new int[] {
    			0,
    			65536,
    			drView.getContent().getSheetIndex(), 
                202, 1, -1, -1};
    	int[][][] roots = {root}; 
    	// create assistant
		CellBlock clipObj = new CellBlock(drView.getWorkbook(), drView);
        clipObj.setGroupIndex(x1);
        clipObj.setFlowIndex(y1);
        clipObj.setDirty(true);
        clip.setAssistant(clipObj);
        clip.setRoots(roots);
        clip.setSourceBinderName(drView.getWorkbook().getName());
        clip.setShapeType(5);
        clip.setDelayFlag(true);
	}
}
