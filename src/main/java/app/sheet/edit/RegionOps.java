/*
 * Keeps a sheet's list of formatted Regions consistent when cells are overwritten, rows or columns
 * are inserted or deleted, or a block is moved between sheets. Erasing splits each overlapped
 * region with SwingUtilities.computeDifference into the uncovered rectangles and gives each piece
 * a cloned style whose formula references are offset by shiftStyleRefs; the split region is then
 * released from the sheet's CellData. The insert and delete methods walk the sheet's region list,
 * resize or shift each region in place and return a new Vector for the caller to store. moveBlocks
 * combines these: it cuts clones out of the source block, erases both blocks, rewrites references
 * in every open document, then shifts the clones and appends them to the target list.
 */
package app.sheet.edit;

import app.doors.obj.Chart;
import app.doors.obj.Field2;
import app.doors.obj.FormatCondition;
import app.doors.obj.FormatConditions;
import app.clip.paste.CellBlock;
import app.formula.FormulaRefUtil;
import app.model.sheet.Assistant;
import app.model.sheet.Formula;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.ss.util.ValueUtil;

import emo.doors.DocumentModel;
import emo.doors.ObjectMap;

import java.awt.Rectangle;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * Geometric operations on Vector of Region
 */
public class RegionOps {
	private RegionOps() {}

	// 在list中加入region前，先从已有的region中去掉与其重叠的部分
	public static Vector addRegion(Vector list, Region region, SheetModel sm, boolean add) {
		int size = list.size();
		if (size == 0) {
			if (add) {
				list.addElement(region);
			}
			return list;
		}
		int row = region.getRow();
		int col = region.getCol();
		int rowCount = region.getRowCount();
		int colCount = region.getColCount();
		// Walking backwards matters because eraseFromBlock removes the region at i and appends its
		// pieces at the end; the appended pieces lie past the starting index and are not erased
		// again, and the lower indices not yet visited do not move.
		for (int i = size - 1; i >= 0; i--) {
			eraseFromBlock(list, (Region) list.elementAt(i), sm, row, col, rowCount, colCount);
		}
		if (add) {
			list.addElement(region);
		}
		return list;
	}

	// 从region中去掉condition在指定区域内的部分，其余条件保留在原区域
	public static Vector eraseCondition(Region region, SheetModel sm, FormatCondition condition, int row, int col,
			int rowCount, int colCount) {
		Vector list = sm.getRegionList();
		FormatCondition[] rgmgrs = region.getStyle().getConditions();
		boolean found = false;
		FormatCondition target = null;
		Vector others = new Vector();
		// Conditions are compared with equals, so every matching entry ends up outside others, and
		// target is the last match found.
		for (int i = 0; i < rgmgrs.length; i++) {
			if (rgmgrs[i].equals(condition)) {
				target = rgmgrs[i];
				found = true;
			} else {
				others.add(rgmgrs[i]);
			}
		}
		if (!found) {
			return list;
		}
		int rgRow = region.getRow();
		int rgCol = region.getCol();
		int rgRowCount = region.getRowCount();
		int rgColCount = region.getColCount();
		Rectangle oldRect = new Rectangle(rgCol, rgRow, rgColCount, rgRowCount);
		Rectangle eraseRect = new Rectangle(col, row, colCount, rowCount);
		// computeDifference returns an empty array both when the rectangles do not meet and when
		// eraseRect covers oldRect, so the contains check below separates those two cases.
		Rectangle[] rects = SwingUtilities.computeDifference(oldRect, eraseRect);
		int num = rects.length;
		if (num != 0) {
			int size = others.size();
			// The other conditions keep the whole original rectangle, as deep copies, in a new
			// region; only the target condition is confined to the uncovered pieces.
			if (size > 0) {
				Vector copies = ValueUtil.deepCopy(others);
				FormatCondition[] kept = new FormatCondition[copies.size()];
				for (int i = 0; i < size; i++) {
					kept[i] = (FormatCondition) copies.get(i);
				}
				FormatConditions style = new FormatConditions(kept);
				list.add(new Region(rgRow, rgCol, rgRowCount, rgColCount, style));
			}
			FormatConditions style = new FormatConditions(new FormatCondition[] {(FormatCondition) target.clone()});
			for (int i = 0; i < num; i++) {
				Rectangle cell = rects[i];
				// Each piece's references move by the piece's offset from the old origin; a piece
				// starting two rows lower than the region gets its formulas shifted by two rows.
				FormatConditions newStyle = shiftStyleRefs((FormatConditions) style.clone(), cell.y - rgRow,
						cell.x - rgCol);
				list.add(new Region(cell.y, cell.x, cell.height, cell.width, newStyle));
			}
			region.release(sm.getCellData());
			list.removeElement(region);
			return list;
		}
		// Fully covered: only the region of kept conditions is added, so the target condition
		// disappears from this area; a disjoint erase area leaves the list unchanged.
		if (eraseRect.contains(oldRect)) {
			int size = others.size();
			if (size > 0) {
				Vector copies = ValueUtil.deepCopy(others);
				FormatCondition[] kept = new FormatCondition[copies.size()];
				for (int i = 0; i < size; i++) {
					kept[i] = (FormatCondition) copies.get(i);
				}
				FormatConditions style = new FormatConditions(kept);
				list.add(new Region(rgRow, rgCol, rgRowCount, rgColCount, style));
			}
			region.release(sm.getCellData());
			list.removeElement(region);
		}
		return list;
	}

	/**
	 * 删除列 获得RegionList
	 */
	private static Region shiftColumnsDeleted(int col, int colCount, Region region) {
		// Returns the region adjusted in place, or null when every column of it falls inside the
		// deleted range. Example with col=3 and colCount=2 (columns 3..4 deleted): columns 5..8
		// become 3..6, 4..8 becomes 3 with count 4, 1..8 keeps start 1 with count 6, 1..3 becomes
		// 1..2, 4..4 gives null and 0..1 is unchanged.
		Region result = null;
		int end = col + colCount - 1;
		int rgStart = region.getCol();
		int rgEnd = region.getEndCol();
		int rgcolCount = rgEnd - rgStart + 1;
		if (rgStart >= col && rgEnd > end) {
			if (rgStart > end) {
				region.setCol(rgStart - colCount);
			} else {
				int colending = rgEnd - end;
				region.setCol(col);
				region.setColCount(colending);
			}
			result = region;
		} else if (rgStart >= col && rgEnd <= end) {
			// do nothing,don't add region to list
		} else if (rgStart < col && rgEnd >= end) {
			region.setColCount(rgcolCount - colCount);
			result = region;
		} else if (rgStart < col && rgEnd < end && rgEnd >= col) {
			region.setColCount(col - rgStart);
			result = region;
		} else {
			result = region;
		}
		return result;
	}

	private static Region shiftRowsDeleted(int row, int rowCount, Region region) {
		Region result = null;
		int end = row + rowCount - 1;
		int rgStart = region.getRow();
		int rgEnd = region.getEndRow();
		int rgrowCount = rgEnd - rgStart + 1;
		if (rgStart >= row && rgEnd > end) {
			if (rgStart > end) {
				region.setRow(rgStart - rowCount);
			} else {
				region.setRow(row);
				// Equals rgEnd minus the last deleted row, the same count the column version
				// computes: rows 4..8 with rows 3..4 deleted give 8-2-3+1 = 4 rows starting at row
				// 3.
				int rowending = rgEnd - rowCount - row + 1;
				region.setRowCount(rowending);
			}
			result = region;
		} else if (rgStart >= row && rgEnd <= end) {
			// do nothing,don't add region to list
		} else if (rgStart < row && rgEnd >= end) {
			region.setRowCount(rgrowCount - rowCount);
			result = region;
		} else if (rgStart < row && rgEnd < end && rgEnd >= row) {
			region.setRowCount(row - rgStart);
			result = region;
		} else {
			result = region;
		}
		return result;
	}

	public static Vector deleteColumns(SheetModel sm, int col, int colCount) {
		Vector old = sm.getRegionList();
		if (null == old) {
			return null;
		}

		Vector list = new Vector();
		Region result;
		// Regions that shrink to nothing are released from the sheet's CellData rather than added;
		// the new list holds the rest in reverse order of the old one.
		for (int i = old.size() - 1; i >= 0; i--) {
			Region rglistItem = (Region) old.elementAt(i);
			if (null != rglistItem) {
				result = shiftColumnsDeleted(col, colCount, rglistItem);
				if (null != result) {
					list.add(result);
				} else {
					rglistItem.release(sm.getCellData());
				}
			}
		}
		return list;
	}

	public static Vector deleteRows(SheetModel sm, int row, int rowCount) {
		Vector old = sm.getRegionList();
		if (null == old) {
			return null;
		}

		Vector list = new Vector();
		Region result;
		for (int i = old.size() - 1; i >= 0; i--) {
			Region rglistItem = (Region) old.elementAt(i);
			if (null != rglistItem) {
				result = shiftRowsDeleted(row, rowCount, rglistItem);
				if (null != result) {
					list.add(result);
				} else {
					rglistItem.release(sm.getCellData());
				}
			}
		}
		return list;
	}

	public static Vector deleteRowsWithin(SheetModel sm, int row, int col,
			int rowCount, int colCount) {
		// Only regions whose columns lie wholly inside col..col+colCount-1 lose rows; any other
		// region is copied to the new list unchanged.
		int distance = col + colCount - 1;
		Vector old = sm.getRegionList();
		if (null == old) {
			return null;
		}

		Vector list = new Vector();
		Region result;
		for (int i = old.size() - 1; i >= 0; i--) {
			Region rglistItem = (Region) old.elementAt(i);
			if (null != rglistItem) {
				if ((rglistItem.getCol() >= col) &&
						(rglistItem.getEndCol() <= distance)) {
					result = shiftRowsDeleted(row, rowCount, rglistItem);
					if (null != result) {
						list.add(result);
					} else {
						rglistItem.release(sm.getCellData());
					}
				} else {
					list.add(rglistItem);
				}
			}
		}
		return list;
	}

	public static Vector deleteColumnsWithin(SheetModel sm, int row, int col,
			int rowCount, int colCount) {
		Vector old = sm.getRegionList();
		if (null == old) {
			return null;
		}

		Vector list = new Vector();
		// Only regions whose rows lie wholly inside row..row+rowCount-1 lose columns; any other
		// region is kept as it is.
		int distance = row + rowCount - 1;
		Region result;
		for (int i = old.size() - 1; i >= 0; i--) {
			Region rglistItem = (Region) old.elementAt(i);
			if (null != rglistItem) {
				if ((rglistItem.getRow() >= row) &&
						(rglistItem.getEndRow() <= distance)) {
					result = shiftColumnsDeleted(col, colCount, rglistItem);
					if (null != result) {
						list.add(result);
					} else {
						rglistItem.release(sm.getCellData());
					}
				} else {
					list.add(rglistItem);
				}
			}
		}
		return list;
	}

	/**
	 * Adjusts the region in place and always returns it. With col=3 and colCount=2, columns 5..8
	 * move to 7..10, 1..3 grows to 1..5, and 1..2, which ends just before the insert point, also
	 * grows to 1..4; regions ending further left are unchanged. The end is clipped so it never
	 * passes 16383.
	 */
	private static Region shiftColumnsRight(int col, int colCount, Region region) {
		Region newRegion = null;
		int rgStart = region.getCol();
		int rgEnd = region.getEndCol();
		int rgcolCount = rgEnd - rgStart + 1;
		// A region spanning exactly 0..16383 keeps its columns.
		if (rgStart == 0 && rgEnd == 16383) {
			// 整行或整列的region，不受影响
			newRegion = region;
		} else {
			if (rgStart >= col) {
				// region在插入列的右侧，直接按colCount偏移一段距离
				rgStart += colCount;
				// When the shifted start would pass 16383 the region is left as it was.
				if (rgStart <= 16383) {
					region.setCol(rgStart);
					if (rgEnd + colCount > 16383) {
						region.setColCount(16383 - rgStart + 1);
					}
				}
			} else if ((rgStart < col && rgEnd >= col) ||
					rgEnd == col - 1) {
				// region跨越了插入列，需要调整region的宽
				// 或者是在插入列的边界上，需要将region大小扩展
				if ((rgEnd + colCount) > 16383) {
					region.setColCount(16383 - rgStart + 1);
				} else {
					region.setColCount(rgcolCount + colCount);
				}
			}
			newRegion = region;
		}
		return newRegion;
	}

	private static Region shiftRowsDown(int row, int rowCount, Region region) {
		Region newRegion = null;
		int rgStart = region.getRow();
		int rgEnd = region.getEndRow();
		int rgrowCount = rgEnd - rgStart + 1;

		// A region spanning exactly rows 0..1048575 keeps its rows; other regions follow the same
		// shift-or-grow cases as shiftColumnsRight, clipped at 1048575.
		if (rgStart == 0 && rgEnd == 1048575) {
			// 整行或整列的region，不受影响
			newRegion = region;
		} else {
			if (rgStart >= row) {
				// region在插入行的下方，直接按rowCount偏移一段距离
				rgStart += rowCount;
				if (rgStart <= 1048575) {
					region.setRow(rgStart);
					if (rgEnd + rowCount > 1048575) {
						region.setRowCount(1048575 - rgStart + 1);
					}
				}
			} else if ((rgStart < row && rgEnd >= row) ||
					rgEnd == row - 1) {
				// region跨越了插入行，需要调整region的高
				// 或者是在插入行的边界上，需要将region大小扩展
				if ((rgEnd + rowCount) > 1048575) {
					region.setRowCount(1048575 - rgStart + 1);
				} else {
					region.setRowCount(rgrowCount + rowCount);
				}
			}
			newRegion = region;
		}
		return newRegion;
	}

	// 插入列后，获得RegionList
	public static Vector insertColumns(SheetModel sm, int col, int colCount) {
		Vector old = sm.getRegionList();
		if (null == old) {
			return null;
		}

		Vector list = new Vector();
		Region result;
		// Every non-null region is kept, since shifting never empties one; the result is in
		// reverse order of the old list.
		for (int i = old.size() - 1; i >= 0; i--) {
			Region rglistItem = (Region) old.elementAt(i);
			if (null != rglistItem) {
				result = shiftColumnsRight(col, colCount, rglistItem);
				list.add(result);
			}
		}
		return list;
	}

	public static Vector insertColumnsWithin(SheetModel sm, int row, int col,
			int rowCount, int colCount) {
		Vector old = sm.getRegionList();
		if (null == old) {
			return null;
		}
		int distance = row + rowCount - 1;

		Vector list = new Vector();
		Region result;
		for (int i = old.size() - 1; i >= 0; i--) {
			Region rglistItem = (Region) old.elementAt(i);
			if (null != rglistItem) {
				// Only regions wholly inside the row band are shifted right; the rest are carried
				// over as they are.
				if ((rglistItem.getRow() >= row) &&
						(rglistItem.getEndRow() <= distance)) {
					result = shiftColumnsRight(col, colCount, rglistItem);
					list.add(result);
				} else {
					list.add(rglistItem);
				}
			}
		}
		return list;
	}

	// 插入行后，获得RegionList
	public static Vector insertRows(SheetModel sm, int row, int rowCount) {
		Vector old = sm.getRegionList();
		if (null == old) {
			return null;
		}
		Vector list = new Vector();
		Region result;
		for (int i = old.size() - 1; i >= 0; i--) {
			Region rglistItem = (Region) old.elementAt(i);
			if (null != rglistItem) {
				result = shiftRowsDown(row, rowCount, rglistItem);
				list.add(result);
			}
		}
		return list;
	}

	public static Vector insertRowsWithin(SheetModel sm, int row, int col,
			int rowCount, int colCount) {
		Vector old = sm.getRegionList();
		if (null == old) {
			return null;
		}
		Vector list = new Vector();
		Region result;
		for (int i = old.size() - 1; i >= 0; i--) {
			Region rglistItem = (Region) old.elementAt(i);
			if (null != rglistItem) {
				// Only regions wholly inside the column band are shifted down; the rest are
				// carried over as they are.
				if ((rglistItem.getCol() >= col) &&
						(rglistItem.getEndCol() <= col + colCount - 1)) {
					result = shiftRowsDown(row, rowCount, rglistItem);
					list.add(result);
				} else {
					list.add(rglistItem);
				}
			}
		}
		return list;
	}

	/**
	 * The first rectangle is the block and the second the region tested against it; 0 means no
	 * shared cell, 1 that the second reaches past the first on some side, 2 that the second lies
	 * wholly inside the first.
	 */
	public static int computeRelationship(int rs1, int cs1, int re1, int ce1,
			int rs2, int cs2, int re2, int ce2) {
		// 两者交集为空
		if (rs1 > re2 || re1 < rs2 || cs1 > ce2 || ce1 < cs2) {
			return 0;
		}

		// region与regionToAdd相交
		if (rs1 > rs2 || re1 < re2 || cs1 > cs2 || ce1 < ce2) {
			return 1;
		}

		// region在regionToAdd中
		return 2;
	}

	/**
	 * Replaces region in list by the parts of it outside the erase rectangle, each with a cloned
	 * style whose references are shifted by that part's offset from the old origin, then releases
	 * region. Here rgEnd holds the region's first column.
	 */
	private static void eraseFromBlock(Vector list, Region region, SheetModel sm, int startRow, int startCol,
			int rowCount, int colCount) {
		int rgStart = region.getRow();
		int rgEnd = region.getCol();
		int rgrowCount = region.getRowCount();
		int rgcolCount = region.getColCount();

		Rectangle oldRect = new Rectangle(rgEnd, rgStart, rgcolCount, rgrowCount);
		Rectangle eraseRect = new Rectangle(startCol, startRow, colCount, rowCount);

		Rectangle[] rects = SwingUtilities.computeDifference(oldRect, eraseRect);
		int num = rects.length;
		if (num != 0) {
			list.remove(region);

			for (int i = 0; i < num; i++) {
				Rectangle cell = rects[i];
				FormatConditions style = (FormatConditions) region.getStyle().clone();
				int rowOffset = cell.y - rgStart;
				int colOffset = cell.x - rgEnd;
				style = shiftStyleRefs(style, rowOffset, colOffset);
				Region newRegion = new Region(cell.y, cell.x, cell.height, cell.width, style);
				list.add(newRegion);
			}
			region.release(sm.getCellData());
		} else {
			// An empty difference either means the region lies wholly inside the erase area, so it
			// is dropped and released, or means the two do not meet, so it stays.
			if (eraseRect.contains(oldRect)) {
				list.remove(region);
				region.release(sm.getCellData());
			}
		}
	}

	/**
	 * Walks every sheet of every open document and rewrites formula1 and formula2 of each region
	 * condition that refers to the moved block: adjusted for the move, rebased from the source
	 * book to the sheet's book, then adjusted for the paste.
	 */
	private static void remapReferences(Assistant source, Assistant target) {
		// 调整各文档region公式中指向被移动区域的引用
		Vector views = source.getWorkbook().getApplication().getMainControl().getDocumentManager().getDocuments();
		if (views == null) {
			return;
		}
		int size = views.size();
		if (size == 0) {
			return;
		}

		int viewidx, ci;

		Workbook srcebook = source.getWorkbook();
		Workbook trgbook = target.getWorkbook();

		String srcName = srcebook.getName();
		String trgName = trgbook.getPathName();
		boolean isSameBook = srcebook == trgbook;
		Vector rl;
		int rsize;
		FormatCondition[] rgmgrs;
		FormatCondition rgmgr;
		Object formula;
		SheetModel sm;
		Workbook book;
		DocumentModel view;
		Vector vector;
		int vsize;

		for (viewidx = 0; viewidx < size; viewidx++) {
			view = (DocumentModel) views.get(viewidx);
			book = view.getWorkbook();
			if (book == null) {
				continue;
			}
			vector = book.getSheets();
			if (vector == null || vector.size() == 0) {
				continue;
			}

			for (ci = 0, vsize = vector.size(); ci < vsize; ci++) {

				sm = (SheetModel) vector.get(ci);
				rl = sm.getRegionList();
				if (rl == null || (rsize = rl.size()) == 0) {
					continue;
				}

				for (int i = 0; i < rsize; i++) {
					rgmgrs = ((Region) rl.get(i)).getStyle().getConditions();

					for (int j = 0; j < rgmgrs.length; j++) {
						rgmgr = rgmgrs[j];

						formula = rgmgr.getFormula1();

						if (FormulaRefUtil.isSameRangeTarget((CellBlock) source, (CellBlock) target, formula, book)) {
							formula = FormulaRefUtil.adjustForMove((CellBlock) source, (CellBlock) target,
									formula, book, sm);
							formula = FormulaRefUtil.rebaseFormula(srcebook, book, formula, srcName, trgName,
									source.getSheetIndex(),
									sm.getSheetId(), isSameBook);
							formula = FormulaRefUtil.adjustForPaste((CellBlock) source, (CellBlock) target,
									formula, book, sm, true);
							rgmgr.setFormula1(formula);
						}
						formula = rgmgr.getFormula2();
						if (FormulaRefUtil.isSameRangeTarget((CellBlock) source, (CellBlock) target, formula, book)) {
							formula = FormulaRefUtil.adjustForMove((CellBlock) source, (CellBlock) target,
									formula, book, sm);
							formula = FormulaRefUtil.rebaseFormula(srcebook, book, formula, srcName, trgName,
									source.getSheetIndex(),
									sm.getSheetId(), isSameBook);
							formula = FormulaRefUtil.adjustForPaste((CellBlock) source, (CellBlock) target,
									formula, book, sm, true);
							rgmgr.setFormula2(formula);
						}
					}
				}
				sm.setRegionList(rl);

			}
		}

	}

	// 获取RegionList中除去区域rg后的RegionList
	public static Vector eraseFromList(Vector list, SheetModel sm, int row, int col, int rowCount, int colCount) {
		// Returns the same Vector, modified in place; null and empty lists come back unchanged.
		if (null == list) {
			return list;
		}

		int size = list.size();
		if (0 == size) {
			return list;
		}

		for (int i = size - 1; i >= 0; i--) {
			eraseFromBlock(list, (Region) list.elementAt(i), sm, row, col, rowCount, colCount);
		}

		return list;
	}

	public static void moveBlocks(Assistant source, Assistant target) {

		// 获得源区域VObject
		SheetModel srcsm = source.getSheetModel();
		Vector srcvobs = srcsm.getRegionList();
		int srcrow = source.getRow();
		int srccol = source.getCol();
		int srcrcount = source.getRowCount();
		int srcccount = source.getColCount();

		// 获得目标区域VObject
		SheetModel trgsm = target.getSheetModel();
		int trgrow = target.getRow();
		int trgcol = target.getCol();
		int trgrcount = target.getRowCount();
		int trgccount = target.getColCount();

		int srcerow = srcrow + srcrcount - 1;
		int srcecol = srccol + srcccount - 1;

		Vector movird = new Vector();// 存放重新生成的VOe
		// 在原区域中截取被移动区域对应的VObject，随后将在移动后的区域中插入，插入前对插入区域里的FormatCondition中公式引用进行相应调整。
		if (srcvobs != null) {
			boolean sameWorkBook = srcsm.getWorkbook() == trgsm.getWorkbook();
			ObjectMap srcmap, trgmap;
			// 如果是不同workBook间的移动，则srcmap, trgmap分别不为空
			srcmap = trgmap = null;
			Region region = null;
			if (!sameWorkBook) {
				srcmap = srcsm.getWorkbook().getObjectMap();
				trgmap = trgsm.getWorkbook().getObjectMap();
			}

			FormatCondition[] rgmgrs;
			// Each source region is cloned before anything is erased, because eraseFromList below
			// releases the originals and clears their styles.
			for (int i = srcvobs.size(); i-- > 0;) {
				Region rgitem = (Region) srcvobs.get(i);
				region = (Region) rgitem.clone();
				int rsr = region.getRow();
				int rsc = region.getCol();
				int rer = region.getEndRow();
				int rec = region.getEndCol();
				int relation = computeRelationship(srcrow, srccol, srcerow, srcecol, rsr, rsc, rer, rec);
				int rowOffset, colOffset;
				switch (relation) {
				// The clone is dropped along with the loop iteration, and is never saved.
				case 0: // target region is not overlapped, ignore it
					continue;
				case 1: // target region is partially overlapped
					// The clone is cut to its intersection with the source block. Example: region
					// rows 2..9 and source rows 5..7 give r=5, rowOffset=3 and rcount=3, so the
					// clone becomes rows 5..7 and its formulas move down 3 rows.
					int r = Math.max(rsr, srcrow);
					int c = Math.max(rsc, srccol);
					rowOffset = r - rsr;
					colOffset = c - rsc;

					int rcount = Math.min(rer, srcerow) - r + 1;
					int ccount = Math.min(rec, srcecol) - c + 1;

					region.setRow(r);
					region.setCol(c);
					region.setColCount(ccount);
					region.setRowCount(rcount);

					FormatConditions style = region.getStyle();
					shiftStyleRefs(style, rowOffset, colOffset); // shift the formula references by the cut offset
				// Case 1 has no break and falls through here, so both trimmed and wholly contained
				// clones are collected; between workbooks the style and each condition's objects
				// are first remapped to the target book.
				case 2: // target region is included
					if (!sameWorkBook) {
						region.remapStyle(srcsm.getWorkbook(), trgsm.getWorkbook(), srcsm.getSheetId(),
								trgsm.getSheetId());

						rgmgrs = region.getStyle().getConditions();

						for (int j = rgmgrs.length; j-- > 0;) {
							FormatCondition rgmgr = rgmgrs[j];
							rgmgr.remapObjects(srcmap, trgmap);
						}
						movird.add(region);
					} else {
						movird.add(region);
					}
				}
			}
		}

		// Source and target blocks are erased only after the clones are taken; with source and
		// target on the same sheet the target erase works on the list already stored after the
		// source erase.
		srcsm.setRegionList(eraseFromList(srcvobs, srcsm, srcrow, srccol, srcrcount, srcccount));
		Vector trgvobject = eraseFromList(trgsm.getRegionList(), trgsm, trgrow, trgcol, trgrcount, trgccount);

		// References are rewritten before the clones are shifted into place, so the clones in
		// movird are not part of any sheet's list during that pass.
		remapReferences(source, target);

		int rowdistance = trgrow - srcrow;
		int coldistance = trgcol - srccol;

		if (trgvobject == null) {
			trgvobject = new Vector();
		}

		for (int i = movird.size(); i-- > 0;) {
			Region temp = (Region) movird.get(i);
			FormatConditions style = temp.getStyle();
			// Each clone's formulas and position move by the distance between the two blocks'
			// origins, so a block moved from row 5 to row 12 shifts everything by 7 rows.
			shiftStyleRefs(style, rowdistance, coldistance);
			temp.setRow(temp.getRow() + rowdistance);
			temp.setCol(temp.getCol() + coldistance);
			trgvobject.add(temp);
		}

		trgsm.setRegionList(trgvobject);
	}

	/**
	 * Offsets formula1 and formula2 of every condition, plus the formula of a type 1 condition
	 * read as Field2 and the formulas at indices 2 to 4 of a type 3 condition read as Chart,
	 * changing the style in place. Values that are not Formula instances are left alone, and null
	 * is returned only when the style has no condition array.
	 */
	public static FormatConditions shiftStyleRefs(FormatConditions style, int rowdistance, int coldistance) {
		FormatCondition[] rgmgrs = style.getConditions();
		if (rgmgrs == null) {
			return null;
		}
		FormatCondition rgmgr;
		for (int j = 0, len = rgmgrs.length; j < len; j++) {
			rgmgr = rgmgrs[j];
			Object formula;
			formula = rgmgr.getFormula1();
			if (formula != null && formula instanceof Formula) {
				formula = FormulaRefUtil.offsetFormula((Formula) formula, rowdistance, coldistance);
				rgmgr.setFormula1(formula);
			}
			formula = rgmgr.getFormula2();
			if (formula != null && formula instanceof Formula) {
				formula = FormulaRefUtil.offsetFormula((Formula) formula, rowdistance, coldistance);
				rgmgr.setFormula2(formula);
			}
			int type = rgmgr.getType();
			if (type == 1) {
				Field2 field = (Field2) rgmgr;
				formula = field.getFormula();
				if (formula != null && formula instanceof Formula) {
					formula = FormulaRefUtil.offsetFormula((Formula) formula, rowdistance, coldistance);
					field.setFormula(formula);
				}
			} else if (type == 3) {
				Chart chart = (Chart) rgmgr;
				for (int index = 2; index <= 4; index++) {
					formula = chart.getFormulaAt(index);
					if (formula != null && formula instanceof Formula) {
						formula = FormulaRefUtil.offsetFormula((Formula) formula, rowdistance, coldistance);
						chart.setFormulaAt(index, formula);
					}
				}
			}
		}
		style.setConditions(rgmgrs);
		return style;
	}
}
