/*
 * Computes best-fit row heights and column widths for a sheet model and wraps the resulting
 * resizes into undoable changes. The build and apply methods walk a range, resolve each cell's
 * style index through cell, row, column and default fallbacks, and re-measure only when a style or
 * value can change the result. Measurement flows through measureRowHeight, calcCellHeight and
 * measureCellWidth, which consult merged ranges, cell values and font metrics. Style heights come
 * from composite font metrics plus a border offset taken from a factor table, and are memoised in
 * a small static cache keyed on two font hash codes. Several methods collect their changes only
 * when bit 4 of area is set and otherwise return null after applying them.
 */
package emo.sheet.layout;

import app.layout.ChartHolder;
import app.ss.util.Geometry;
import app.ss.util.ObjectCellPool;
import app.ss.util.ValueUtil;
import app.ss.util.format.CellLookup;
import app.ss.util.format.FormatResult;
import app.doc.rich.content.RichTextValue;
import app.calc.cell.FormulaCell;
import base.data.render.RenderContext;
import app.style.CellStyle;
import app.cell.ChartValue;
import app.model.object.ObjectValue;
import emo.doors.CellData;
import base.model.sheet.CellSpan;
import app.model.sheet.ChartCellContent;
import app.model.sheet.Formula;
import app.model.sheet.SheetModel;
import app.model.sheet.StyleTable;
import app.model.sheet.Workbook;
import base.view.edit.size.RangeSizeChange;
import app.sheet.layout.CellUtil;
import emo.doors.CellRange;
import emo.doors.undo.Change;
import emo.doors.undo.ChangeList;
import emo.sheet.Cell;
import app.core.sheet.Sheet;
import emo.sheet.SheetCell;
import emo.sheet.SheetStyleTable;
import emo.sheet.SheetTable;

import emo.commonkit.font.CompositeFont;
import emo.commonkit.font.CompositeFontMetrics;
import emo.commonkit.font.FontFileParseKit;
import emo.commonkit.font.FontKit;

import java.awt.Font;
import java.awt.FontMetrics;
import java.util.Arrays;
import java.util.Vector;

/**
 * All members are static; the only state is the style-height cache declared further down, which
 * every caller shares.
 */
public class RowHeightKit
{
	/**
	 * 获取正确的最适合的行高
	 */
	public static Change buildRowOps(SheetModel table,
			int sr, int sc, int er, int ec,
			int type, int ar, int ac) {
		// Gathers the resizes into one change; it is finished once, just before the method
		// returns, on every path that reaches the end.
		ChangeList cl = new ChangeList();
		int[] colHeights;
		int rh, tmRh, prevRh, crtRh, usePrevRh;
		int autoRh, lastAutoRh;
		// The sheet's default style index is the last fallback when neither the cell, the row nor
		// the column supplies a style.
		int df = table.getDefaultStyle();

		// type 0 measures the given rows, 1 measures from sr to the sheet's last row with
		// whole-span shortcuts, and 2 and 3 take the tallest cell per row through merged ranges;
		// any other value returns an empty finished list.
		switch(type) {
		case 0:
			// An empty column span returns null rather than an empty change list.
			if (ec < sc) {
				return null;
			}

			// Holds the resolved style per column for the previous visible row; -3 differs from
			// the -1 fallback marker, so the first visible row normally counts as a style change.
			colHeights = new int[ec - sc + 1];
			for (int i = 0; i < colHeights.length; i++) {
				colHeights[i] = -3;
			}
			prevRh = tmRh = usePrevRh = lastAutoRh = 0;
			for (int r = sr; r <= er; r++) {
				if (table.isRowHidden(r)) {
					continue;
				}

				int j = 0;
				// Here rh holds the row's style index and tmRh the resolved cell style index, not
				// heights.
				rh = table.getRowStyle(r);
				crtRh = table.getRowHeight(r);
				autoRh = 0;
				tmRh = 0;
				boolean styleChanged = false;

				for (int c = sc; c <= ec; c++) {
					// Fallback order: cell style, then row style, then the column style read
					// through row -1, then the sheet default.
					tmRh = table.getCellStyleIndex(r, c);
					if(tmRh == -1){
						tmRh = rh;
					}
					if(tmRh == -1){
						tmRh = table.getCellStyleIndex(-1, c);
					}
					if(tmRh == -1){
						tmRh = df;
					}

					// The style is stored by column position j, so the next row is compared column
					// by column.
					if(colHeights[j] != tmRh){
						colHeights[j] = tmRh;
						styleChanged = true;
					}
					j++;
				}

				// Re-measures only when some column's style differs from the row above, or the
				// current stored height differs from the previous visible row's. Example: rows 5
				// and 6 with identical styles and both 15 high, so row 6 skips measuring and is
				// compared against row 5's result.
				if(styleChanged || usePrevRh != crtRh){
					autoRh = getAutoRowHeight(table, r);
				}

				// autoRh stays 0 when measuring was skipped, so lastAutoRh carries the last
				// measured height forward to rows that were not measured.
				if (autoRh > 0) {
					lastAutoRh = autoRh;
				}
				// Only differing rows are resized, so unchanged rows add nothing to the list.
				if(lastAutoRh != crtRh){
					cl.add(table.resizeRow(r, lastAutoRh, false));
				}
				// Remembers the stored height from before any resize; the comparison at the top of
				// the next row uses it.
				usePrevRh = crtRh;
			}
			break;
		case 1:
			// Shortcut path: when every row except ar shares the neighbour height, the whole span
			// from sr is set in one sweep. Otherwise control falls through to the general scan
			// below.
			if (er == 1) {
				// The neighbour is the row above ar, or the row below when ar is 0.
				int tRH = table.getRowHeight(ar - 1 >= 0? ar - 1: ar + 1);
				// Measured over the single column ac only.
				int newRH = measureRowHeight(table, ar, ac, ac);
				if (newRH == tRH) {
					break;
				}
				int decRH = table.getRowHeight(ar);
				// Example: 1048575 rows at 20 and row ar at 30 give a total of 20 × 1048575 + 30,
				// so the test holds with decRH 30.
				if (tRH * 1048575 == table.getTotalRowHeight() - decRH) {
					if (tRH == decRH) {// 最适合行高和自适应行高一致可以不做。
						break;
					}
					// Added before the loop alters the heights; the setRowHeight calls in the loop
					// are not added to the list, so this entry is the only change recorded for the
					// span.
					cl.add(new RangeSizeChange(table, sr, 1048575, (byte) 4));
					for (int j = sr; j <= 1048575; j++) {
						if (!table.isRowHidden(j)) {
							int attributes = 2;
							table.setRowHeight(j, newRH, false, attributes);
						}
					}
					break;
				}
			} else if (er - 1 == 1048575) {// 整列
				int tRH = table.getRowHeight(ar - 1 >= 0? ar - 1: ar + 1);
				if (tRH * 1048576 == table.getTotalRowHeight()) {// 整列已经为缺省行高,最适合行高不用做了
					break;
				}
				int decRH = table.getRowHeight(ar);
				// With all rows but ar sharing tRH, the rows above and below ar are set to a fresh
				// measurement and row ar itself is left as it is.
				if (tRH * 1048575 == table.getTotalRowHeight()
						- decRH) {// 除自适应行之外整列已经为同一行高,可以直接变更
					cl.add(new RangeSizeChange(table, sr, 1048575, (byte) 4));
					// tRH is reused: it now holds the neighbour row measured over column ac, not
					// its stored height.
					tRH = measureRowHeight(table, ar - 1 >= 0 ? ar - 1 : ar + 1, ac, ac);
					if (sr < ar) {// 除在自适应行上面的行都变更为tRH的大小.
						for (int j = sr; j < ar; j++) {
							if (!table.isRowHidden(j)) {
								int attributes = 2;
								table.setRowHeight(j, tRH, false, attributes);
							}
						}
					}
					// In this branch er exceeds 1048575, so the rows below ar are processed
					// whenever ar is below that bound.
					if (er > ar) {// 除在自适应行下面的行都变更为tRH的大小.
						for (int j = ar + 1; j <= 1048575; j++) {
							if (!table.isRowHidden(j)) {
								int attributes = 2;
								table.setRowHeight(j, tRH, false, attributes);
							}
						}
					}

					break;
				}
			}

			// General path when no shortcut applied: the same incremental scan as type 0, but over
			// every row up to the sheet's last row.
			colHeights = new int[ec - sc + 1];
			for (int i = 0; i < colHeights.length; i++) {
				colHeights[i] = -3;
			}
			prevRh = tmRh = usePrevRh = lastAutoRh = 0;
			// getLastRow is used here as an inclusive bound.
			int mrows = table.getLastRow() ;
			cl.add(new RangeSizeChange(table, sr, mrows, (byte) 4));
			for (int r = sr; r <= mrows; r++) {
				// The row style is read through column -1 and is used as the second fallback
				// below.
				rh = table.getCellStyleIndex(r, -1);
				if (table.isRowHidden(r)) {
					continue;
				}

				int j = 0;
				crtRh = table.getRowHeight(r);
				autoRh = 0;
				tmRh = 0;
				boolean styleChanged = false;

				for (int c = sc; c <= ec; c++) {
					tmRh = table.getCellStyleIndex(r, c);
					if(tmRh == -1){
						tmRh = rh;
						if(tmRh == -1){
							tmRh = table.getCellStyleIndex(-1, c);
							if (tmRh == -1) {
								tmRh = df;
							}
						}
					}

					if(colHeights[j] != tmRh){
						colHeights[j] = tmRh;
						styleChanged = true;
					}
					j++;
				}

				if(styleChanged || usePrevRh != crtRh){
					autoRh = getAutoRowHeight(table, r);
				}

				if (autoRh > 0) {
					lastAutoRh = autoRh;
				}
				if(lastAutoRh != crtRh){
					// The height is set directly and not added to cl; the list holds only the
					// RangeSizeChange added before the loop for these rows.
					table.setRowHeight(r, lastAutoRh, false, 0);
				}
				usePrevRh = crtRh;
			}
			// Rows after the last used row are all measured as one: row mrows + 1 is measured once
			// and, if it differs, that height is written to every row up to 1048575.
			if (mrows + 1 <= 1048575) {
				int tRH = getAutoRowHeight(table, mrows + 1);
				if (tRH != table.getRowHeight(mrows + 1) && mrows + 1 <= 1048575) {
					cl.add(new RangeSizeChange(table, sr, 1048575, (byte) 4));
					for (int j = mrows + 1; j <= 1048575; j++) {
						int attributes = 2;
						table.setRowHeight(j, tRH, false, attributes);
					}
				}
			}
			break;
		case 2:
		case 3:
			// ec == 1 ends this strategy with no rows changed.
			if (ec == 1){
				break;
			}

			Workbook book = table.getBook();
			// The clone matters because findMatchingRange removes ranges outside its window. Since
			// each window starts at the current row i and i only grows, a range pruned for one row
			// is also outside the window of every later row.
			Vector ranges = table.getMergedRanges();
			if(ranges != null){
				ranges = (Vector)ranges.clone();
			}

			for (int i = sr; i <= er; i++) {
				if (table.isRowHidden(i)) {
					continue;
				}

				rh = table.getRowHeight(i);
				int max = -1;
			    int styleIndex;
			    // -3 forces a measurement of the first column; after that a cell is measured only
			    // when its resolved style differs from the previous column's. Example: styles 7,
			    // 7, 9 measure the first and third cells.
			    int oldStyleIndex = -3;

				for (int j = sc; j <= ec; j++) {
					styleIndex = table.getResolvedStyleIndex(i, j);
					if(oldStyleIndex != styleIndex){
						oldStyleIndex = styleIndex;
						CellRange cr = findMatchingRange(ranges, i, er, sc, ec, i, j);

                        tmRh = calcCellHeight(book, table, i, j, cr);
						if (tmRh > max) {
							max = tmRh;
						}
					}
				}
				// A row is resized only when something was measured and the tallest cell differs
				// from its current height.
				if (max > -1 && max != rh) {
					cl.add(table.setRowHeight(i, max, false, 260));
				}
			}

			break;
		default:
			break;
		}

		cl.finish();
		return cl;
	}

	/**
	 * 建立列变更
	 */
	public static Change buildColumnOps(SheetModel table,
			int sr, int sc, int er, int ec, int type, int ar, int ac) {
		ChangeList cl = new ChangeList();
		int[] Height;
		int rh, tmRh, prevRh, crtRh, width;
		int autoRh;
		int df = table.getDefaultStyle();

		switch(type) {
		case 0:
			// Height holds the previous column's style per row. Names are reused for widths: crtRh
			// is the current column width and autoRh the widest measured cell.
			Height = new int[er - sr + 1];
			for (int i = 0; i < Height.length; i++) {
				Height[i] = -3;
			}
			width = 0;
			for (int c = sc; c <= ec; c++) {
				if(table.isColumnHidden(c) || table.isColumnCollapsed(c)){
					continue;
				}

				int j = 0;
				rh = table.getColumnStyle(c);
				crtRh = table.getColumnWidth(c, true);
				autoRh = 0;

				for (int i = sr; i <= er; i++) {
					// Column fallback order: cell, row style through column -1, column style, then
					// default.
					tmRh = table.getCellStyleIndex(i, c);
					if(tmRh == -1){
						tmRh = table.getCellStyleIndex(i, -1);
					}
					if(tmRh == -1){
						tmRh = rh;
					}
					if(tmRh == -1){
						tmRh = df;
					}

					// A cell is measured only when its style differs from the same row in the
					// previous visible column, so a column styled like its left neighbour measures
					// nothing.
					if(tmRh != Height[j]){
						Height[j] = tmRh;

						int tmp = getCellWidth(table, i, c);
						if (tmp > autoRh) {
							autoRh = tmp;
						}
					}

					j++;
				}

				// width carries the last non-zero measurement forward, so an unmeasured column is
				// compared against its neighbour's result.
				if (autoRh > 0) {
					width = autoRh;
				}
				// Columns only widen here; a measured width at or below the current one is
				// ignored.
				if (width > crtRh) {
					cl.add(table.setColumnWidth(c, width, false, 260));
				}
			}
			break;
		case 1:
			// Extends the row span by one unless that would pass 1048575.
			if (er + 1 <= 1048575) {
				er++;
			}
			width = 0;
			for (int c = sc; c <= ec; c++) {
				if (table.isColumnHidden(c)) {
					continue;
				}

				rh = table.getCellStyleIndex(-1, c);
				crtRh = table.getColumnWidth(c, true);
				// After the increment, er - 1 is the original er. When it was 1 or 1048575 the
				// scan is skipped and the width comes from cell (ar, ac) alone.
				if (er - 1 != 1 && er - 1 != 1048575) {
					autoRh = 0;
					// prevStyle compares consecutive rows within this column, not rows against the
					// previous column as type 0 does.
					int prevStyle = -3;
					for (int i = sr; i <= er; i++) {
						tmRh = table.getCellStyleIndex(i, c);
						if(tmRh == -1){
							tmRh = table.getCellStyleIndex(i, -1);
						}
						if(tmRh == -1){
							tmRh = rh;
						}
						if(tmRh == -1){
							tmRh = df;
						}

						if(tmRh != prevStyle){
							prevStyle = tmRh;

							int tmp = getCellWidth(table, i, c);
							if (tmp > autoRh) {
								autoRh = tmp;
							}
						}
					}

					if (autoRh > 0) {
						width = autoRh;
					}
					if (width > crtRh) {
						cl.add(table.setColumnWidth(c, width, false, 260));
					}
					continue;
				}

				// 整行整列时只按当前单元格计算
				autoRh = getCellWidth(table, ar, ac);
				// As above, only widening is applied.
				if (autoRh > crtRh) {
					cl.add(table.setColumnWidth(c, autoRh, false, 260));
				}
			}
			break;
		case 2:
		case 3:
			// When ec is 1 or 16384 and all 16384 columns already share the neighbour width tCW,
			// the visible columns from sc to 16383 are widened to cell (ar, ac)'s width if it is
			// larger. The method stops here either way, so a narrower measurement never shrinks
			// them.
			if (ec == 1
					|| ec - 1 == 16383) {
				// The neighbour is the column left of ac, or the column to its right when ac is 0.
				int tCW = table.getColumnWidth(ac - 1 >= 0? ac - 1: ac + 1, true);
				int newCW = getCellWidth(table, ar, ac);
				if (tCW * 16384 == table.getTotalColumnWidth()) {
					if (newCW > tCW) {
						cl.add(new RangeSizeChange(table, sc, 16383, (byte) 8));

						for (int j = sc; j <= 16383; j++) {
							if (!table.isColumnHidden(j)) {
								int attributes = 4;
								cl.add(table.setColumnWidth(j, newCW, false, attributes));
							}
						}
					}
					break;
				}
			}

			Height = new int[er - sr + 1];
			for (int i = 0; i < Height.length; i++) {
				Height[i] = -3;
			}
			// Includes one column past ec while room remains.
			if (ec + 1 <= 16383) {
				ec++;
			}
			int vWidth = 0;
			prevRh = 0;
			for (int c = sc; c <= ec; c++) {
				if (table.isColumnHidden(c)) {
					continue;
				}

				prevRh = table.getColumnWidth(c, true);
				int colWidth = 0;
				int j = 0;
				for (int i = sr; i <= er; i++) {
					// The resolved style is compared per row against the previous visible column,
					// as in type 0.
					int style = table.getResolvedStyleIndex(i, c);
					if (style != Height[j]) {
						Height[j] = style;
						tmRh = getCellWidth(table, i, c);
						if (tmRh > colWidth) {
							colWidth = tmRh;
						}
					}
					j++;
				}

				if (colWidth > 0) {
					vWidth = colWidth;
				}
				if (vWidth > prevRh) {
					cl.add(table.setColumnWidth(c, vWidth, false, 260));
				}

			}

			// vWidth and prevRh come from the last visible column processed; if that column was
			// widened, every column after ec up to 16383 gets the same width.
			if(vWidth > prevRh){
				for(int i = ec + 1; i <= 16383; i++){
					cl.add(table.setColumnWidth(i, vWidth, false, 260));
				}
			}

			break;
		default:
			break;
		}

		cl.finish();
		return cl;
	}

	/**
	 * 更新自动计算行高
	 */
	public static Change updateAutoRowHeight(SheetModel table, int area) {
		// Bit 4 of area decides whether changes are collected; without it the heights are still
		// set but null is returned.
		ChangeList cl = ((4 & area) != 0)? new ChangeList(): null;
		int rh = table.getDefaultStyle();
		int tmRh;

		// With no custom default height, the sheet default becomes the tallest of the default
		// style's height and each styled column's height. Example: default style 18 with column
		// styles 20 and 16 gives 20.
		if (!table.hasCustomDefaultHeight()) {
			StyleTable list = table.getBook().getStyleTable();
			tmRh = -1;
			if (rh >= 1) {
				tmRh = getStyleHeight(list.getStyle(rh));
			}
			for (int c = table.getColumnCount(-1) - 1; c >= 0; c--) {
				int colStyle = table.getColumnStyle(c);
				if (colStyle < 1) {
					continue;
				}
				tmRh = Math.max(tmRh, getStyleHeight(list.getStyle(colStyle)));
			}
			Change c = table.setDefaultRowHeight(tmRh, area);

			if (cl != null) {
				cl.add(c);
			}
		}
		// Read after the possible update above, so rows are compared against the new default.
		int defaultHeight = table.getDefaultRowHeight();
		// getLastRow is treated as exclusive here, unlike in the type 1 scan of buildRowOps.
		for (int i = table.getLastRow() - 1; i >= 0; i--) {
			if (table.isRowHidden(i)) {
				continue;
			}
			tmRh = table.getRowStyle(i);
			// && binds tighter than ||, so a row is recomputed when it has a style of its own
			// other than the default style, or when its stored height differs from the default
			// height.
			if (tmRh >= 1
					&& tmRh != rh
					|| defaultHeight != table.getStoredRowHeight(i, true)) {
				// computeRowHeights for a one-row span returns a single-element array.
				Change c = table.setRowHeight(i, computeRowHeights(table, i, i)[0], false, area);

				if (cl != null) {
					cl.add(c);
				}
			}
		}

		if(cl != null){
			cl.finish();
		}

		return cl;
	}

	public static Change applyRangesHeight(SheetModel table, Vector rangesv, int area) {
		// A null vector returns null and changes nothing.
		if(rangesv == null){
			return null;
		}

		ChangeList cl = ((4 & area) != 0)? new ChangeList(): null;

		int er = 0;
		int count = rangesv.size();
		CellRange[] ranges =  new CellRange[count];
		rangesv.copyInto(ranges);
		// The sorted array is walked from its end, and er tracks the first row not yet handled, so
		// overlapping rows are applied once. Example: 2–5 visited before 4–8 gives calls (2, 5)
		// then (6, 8); a range ending before er is skipped.
		Arrays.sort(ranges, new RangeComparator(true));

		for(int i = count - 1; i >= 0; i--){
			int sr = ranges[i].getStartRow();
			int r = ranges[i].getEndRow();
			if(sr > er){
				er = sr;
			}
			if(er > r){
				continue;
			}

			Change c = applyRowRangeHeight(table, er, r, area);

			if(cl != null){
				cl.add(c);
			}
			er = r + 1;
		}

		if(cl != null){
			cl.finish();
		}

		return cl;
	}

	public static Change applyRowRangeHeight(SheetModel table, int sr, int er, int area) {
		ChangeList cl = ((4 & area) != 0)? new ChangeList(): null;

		int rh = table.getDefaultRowHeight();
		int df = table.getDefaultStyle();

		// Walks bottom-up and recomputes a visible row under the same test as updateAutoRowHeight:
		// its own style other than the default style, or a stored height that differs from the
		// default height.
		for(int i = er; i >= sr; i--){
			if(table.isRowHidden(i)){
				continue;
			}
			int srh = table.getRowStyle(i);

			if(srh >= 1 && srh != df || rh != table.getStoredRowHeight(i, true)){
				Change c = table.setRowHeight(i, computeRowHeights(table, i, i)[0], false, area);

				if (cl != null) {
					cl.add(c);
				}
			}
		}

		if(cl != null){
			cl.finish();
		}

		return cl;
	}

	public static Change applyRangesWithBase(SheetModel table, Vector rangesv, boolean force, int area) {
		if (rangesv == null) {
			return null;
		}

		// Height is the largest entry of the per-column base heights.
		int Height = 0;
		int[] baseHeight = getDefaultHeights(table);
		if (baseHeight != null) {
			for (int i = baseHeight.length - 1; i >= 0; i--) {
				if (Height < baseHeight[i]) {
					Height = baseHeight[i];
				}
			}
		}

		// The clone is shared by every row below; pruning in findMatchingRange only drops ranges
		// that end above the current row, and those stay irrelevant for later rows.
		Vector rangesV = table.getMergedRanges();
		if(rangesV != null){
			rangesV = (Vector)rangesV.clone();
		}

		ChangeList cl = ((4 & area) != 0)? new ChangeList(): null;
		int sr, er, r, row, c;
		int tp;
		boolean activeRange;
		CellRange[] ranges;
		CellRange range = null;
		int count = rangesv.size();
		ranges =  new CellRange[count];
		rangesv.copyInto(ranges);
		Arrays.sort(ranges, new RangeComparator(true));
		er = 0;
		// Scans from the end for the first range of type 1 or 3 per ValueUtil.getRangeType; er
		// becomes the largest end row seen up to it. When one is found, the default height may be
		// reset and the work is narrowed to that single range; otherwise all ranges are kept.
		for(int i = count - 1; i >= 0; i--){
			range = ranges[i];

			er = Math.max(er, range.getEndRow());

			tp = ValueUtil.getRangeType(range.getStartRowIndex(), range.getStartColumnIndex(), range.getEndRowIndex(), range.getEndColumnIndex());
			if(tp != 3 && tp != 1){
				continue;
			}
			// force overrides a custom default height.
			if(force || !table.hasCustomDefaultHeight()){
				Change change = table.setDefaultRowHeight(Height, area);

				if(cl != null){
					cl.add(change);
				}
			}

			// Only the matched range is processed in the next loop.
			if(count > 1){
				count = 1;
				ranges =  new CellRange[count];
				ranges[0] = range;
			}

			break;
		}

		c = 0;
		activeRange = false;
		// Rows past the sheet's last row are not computed.
		er = Math.min(table.getLastRow(), er);
		for(int i = count - 1; i >= 0; i--){
			CellRange tr = ranges[i];
			sr = tr.getStartRow();
			r = tr.getEndRow();
			if(sr > c){
				c = sr;
			}
			if(c > r){
				continue;
			}

			// A row past er ends the whole pass, not only this range; activeRange carries that
			// stop to the outer loop.
			for(row = c; row <= r; row++){
				if(row > er){
					activeRange = true;
					break;
				}

				// force also recomputes hidden rows.
				if(force || !table.isRowHidden(row)){
					// The window passed is (row, er), so merged ranges ending above the current
					// row are pruned from the shared clone.
					Change change = table.setRowHeight(row, calcRowHeight(table, row, baseHeight, Height, rangesV, row, er), false, area);

					if(cl != null){
						cl.add(change);
					}
				}
			}

			if(activeRange){
				break;
			}
			c = r + 1;
		}

		if(cl != null){
			cl.finish();
		}
		return cl;
	}

	/**
	 * Same per-row computation as applyRangesWithBase over a plain row span, without resetting the
	 * default height and without stopping at the last row.
	 */
	static Change applyRowRangeWithBase(SheetModel table, int sr, int er, boolean force, int area) {
		ChangeList cl = ((4 & area) != 0)? new ChangeList(): null;
		int Height = 0;
		int[] baseHeight = getDefaultHeights(table);
		if(baseHeight != null){
			for(int i = baseHeight.length - 1; i >= 0; i--){
				if(Height < baseHeight[i]){
					Height = baseHeight[i];
				}
			}
		}

		Vector rangesV = table.getMergedRanges();
		if (rangesV != null) {
			rangesV = (Vector)rangesV.clone();
		}

		for(int row = sr; row <= er; row++){
			if(force || !table.isRowHidden(row)){
				Change change = table.setRowHeight(row, calcRowHeight(table, row, baseHeight, Height, rangesV, row, er), false, area);

				if(cl != null){
					cl.add(change);
				}
			}
		}

		if(cl != null){
			cl.finish();
		}
		return cl;
	}

	/**
	 * Returns one height per row from sr to er inclusive without changing the sheet; er equal to
	 * sr - 1 gives an empty array.
	 */
	public static int[] computeRowHeights(SheetModel table, int sr, int er){
		int row = sr;
		int Height = 0;
		int[] baseHeight = getDefaultHeights(table);
		if(baseHeight != null){
			for(int i = baseHeight.length - 1; i >= 0; i--){
				if(Height < baseHeight[i]){
					Height = baseHeight[i];
				}
			}
		}

		// One clone serves every row: each row's window starts at that row, so ranges pruned for
		// one row also end above the following rows.
		Vector rangesV = table.getMergedRanges();
		if(rangesV != null){
			rangesV = (Vector)rangesV.clone();
		}

		int[] result = new int[er - sr + 1];

		for(; row <= er; row++){
			result[row - sr] = calcRowHeight(table, row, baseHeight, Height, rangesV, row, er);
		}

		return result;
	}

	/**
	 * Starts from the row style's font height, raises it to each measured cell's height and, in an
	 * unstyled row, to the base height of each empty column. If still below the default, it is
	 * raised further by the base heights of the columns past the last cell.
	 */
	private static int calcRowHeight(SheetModel table, int r, int[] baseHeight, int defaultHeight, Vector rangesV, int sr, int er){
		int rh = table.getRowStyle(r);
		int ec = table.getColumnCount(r) - 1;
		CellData left = null;
		CellData cd;
		int count;
		int v;

		// A row with no cells and no row style keeps defaultHeight.
		if(ec < 0 && rh == -1){
			return defaultHeight;
		}

		count = (baseHeight != null? baseHeight.length: 0);

		// When the row's cells reach column 16383, the row style height is not used as the
		// starting value.
		v = (ec < 16383)? getStyleHeight(((SheetTable)table.getBook()).calcEngine.getStyle(rh)): 0;

		for(int c = 0; c <= ec; c++){
			cd = table.getCell(r, c);
			if(cd == null){
				// baseHeight is indexed by column; columns past its length contribute nothing.
				if(rh == -1 && c < count && v < baseHeight[c]){
					v = baseHeight[c];
				}
				continue;
			}

			// left advances only on measured cells, so each cell is compared with the last one
			// that was actually measured.
			if(needsMeasure(left, cd, table, ((SheetTable)table.getBook()).calcEngine)){
				int tmRh = calcCellHeight((SheetTable)table.getBook(), table, r, c, findMatchingRange(rangesV, sr, er, 0, 16383, r, c));
				if(tmRh > v){
					v = tmRh;
				}
				left = cd;
			}
		}

		// Example: base heights {0, 20, 18} (count 3) with the last cell at column 5 take ec ≥
		// count - 1, raising v to at least 18, the trailing default-style slot; with the last cell
		// at column 0 the loop takes the larger of columns 2 and 1, giving 20.
		if(v < defaultHeight){
			if(ec < 16383 && ec >= count - 1){
				v = Math.max(v, baseHeight[count - 1]);
			}else{
				for(int c = count - 1; c > ec; c--){
					v = Math.max(v, baseHeight[c]);
				}
			}
		}
		return v;
	}

	/**
	 * Index c holds the height of column c's own style (0 when unstyled), and one trailing slot
	 * holds the default style's height for all columns after the last styled one. Example: only
	 * column 2 styled gives {0, 0, h2, hDefault}. A styled column at 16383 leaves no trailing
	 * slot; with no styled column the array is just the default style height, so null is never
	 * returned.
	 */
	private static int[] getDefaultHeights(SheetModel table){
		int[] baseHeight = (int[])null;
		int tmRh;

		// Descending order makes the first styled column found the highest one, which sizes the
		// array.
		for(int c = table.getColumnCount(-1) - 1; c >= 0; c--){
			tmRh = table.getColumnStyle(c);

			if(tmRh < 1){
				continue;
			}

			if(baseHeight == null){
				if(c < 16383){
					baseHeight = new int[c + 2];
					baseHeight[c + 1] = getStyleHeight(((SheetTable)table.getBook()).calcEngine.getStyle(((emo.sheet.SheetHeader)table).defaultStyleIndex));
				}else{
					baseHeight = new int[c + 1];
				}
			}

			baseHeight[c] = getStyleHeight(((SheetTable)table.getBook()).calcEngine.getStyle(tmRh));
		}

		if(baseHeight == null){
			baseHeight = new int[1];
			baseHeight[0] = getStyleHeight(((SheetTable)table.getBook()).calcEngine.getStyle(((emo.sheet.SheetHeader)table).defaultStyleIndex));
		}

		return baseHeight;
	}

	/**
	 * Returns false only for the same cell object; for two numbers sharing a style, unless that
	 * style uses general format and the new display text is at least as long; and for two unstyled
	 * strings when the earlier one is longer. Example: unstyled "abcd" then "ab" gives false, "ab"
	 * then "abcd" gives true. Every other case returns true.
	 */
	private static boolean needsMeasure(CellData left, CellData cd, SheetModel table, StyleTable list){
		if(cd == left){
			return false;
		}
        int ls, style;
		if(left != null && cd != null && ((ls = left.getStyleIndex()) == (style = cd.getStyleIndex()) || ls < 1 && style < 1)){
			CellStyle cs;

			Object lv = left.getValue();
	        if(lv instanceof Formula){
	        	lv = ((Formula)lv).getResult();
	        }
	        Object cv = cd.getValue();
	        if(cv instanceof Formula){
	        	cv = ((Formula)cv).getResult();
	        }

	        if(lv instanceof Number && cv instanceof Number){
	        	cs = list.findStyle(ls);
	        	if(cs != null && cs.generalFormat &&
		        		ValueUtil.getDisplayText(table.getBook(), left, null).length() <=
		        		ValueUtil.getDisplayText(table.getBook(), cd, null).length()){
	        		return true;
	        	}
	        	return false;
	        }else if(style < 1){
	        	if(lv instanceof String && cv instanceof String){
	        		if(((String)lv).length() > ((String)cv).length()){
	    	        	return false;
	    	        }
	        		return true;
	        	}
	        }
		}
		return true;
	}

	/**
	 * 调整行高
	 * */
	public static int adjustRowHeight(SheetModel table, int row, int startCol, int endCol){
		// 计算指定列上的行高
		int height = measureRowHeight(table, row, startCol, endCol);
		// -1 means nothing to change: nothing was measured, or the measurement equals the current
		// height.
		if(height == -1){
			return -1;
		}
		int CurrRowHeight = table.getRowHeight(row);

		if(height == CurrRowHeight){
			return -1;
		}

		// When the span would shrink the row, other columns may still hold it up. If the columns
		// before or after the span measure exactly the current height, -1 is returned; otherwise
		// the largest of the three is returned. Example: current 30, span 20, before 25, after -1
		// gives 25.
		if(height < CurrRowHeight){
			int beforeHeight = -1;
			int afterHeight = -1;
			// 计算指定列前面范围上的行高
			if(startCol - 1 >= 0){
				beforeHeight = measureRowHeight(table, row, 0, startCol - 1);
				if(beforeHeight == CurrRowHeight){
					return -1;
				}
			}
			// 计算指定列后面范围上的行高
			if(endCol + 1 <= table.getColumnCount(row)){
				// The after range ends at getColumnCount(row) itself.
				afterHeight = measureRowHeight(table, row, endCol + 1, table.getColumnCount(row));
				if(afterHeight == CurrRowHeight){
					return -1;
				}
			}
			height = Math.max(Math.max(beforeHeight, afterHeight), height);
		}

		return height;
	}

	/**
	 * Measures the columns up to getColumnCount, capped at 16383, then raises the result to the
	 * row style's height, or the default style's when the row has none.
	 */
	public static int getAutoRowHeight(SheetModel table, int row){
		int ec = table.getColumnCount(row);
		if(ec > 16383){
			ec = 16383;
		}

		int h = measureRowHeight(table, row, 0, ec);
		int rh = table.getRowStyle(row);
		rh = (rh == -1? table.getDefaultStyle(): rh);
		if(rh >= 1){
			int hs = getStyleHeight(((SheetTable)table.getBook()).getStyleTable().getStyle(rh));
			if(h < hs){
				h = hs;
			}
		}

		// A row without cells keeps the sheet's default row height, which is taller than the default
		// style's font measures (as the fill's rows after the last row assume).
		if(ec == 0 && h < table.getDefaultRowHeight()){
			h = table.getDefaultRowHeight();
		}

		// A -1 measurement with no style height above it falls back to the default row height.
		return (h > -1? h: table.getDefaultRowHeight());
	}

	/**
	 * Returns the tallest measured cell between startCol and endCol, or -1 when nothing was
	 * measured, as with an empty span.
	 */
	static int measureRowHeight(SheetModel table, int row, int startCol, int endCol){
		Vector rangesV = table.getMergedRanges();
		if(rangesV != null){
			rangesV = (Vector)rangesV.clone();
		}
		CellData left = null;
		CellData cd;
		int ls = -1;
		int height = -1;
		int style;
		int tmRh;
		CellRange cr;
		StyleTable list = table.getBook().getStyleTable();

		int rh = table.getRowStyle(row);

		for(int c = startCol; c <= endCol; c++){
			cd = table.getCell(row, c);

			style = (cd != null)? cd.getStyleIndex(): -1;
			// 单元格缺省格式
			if(style == -1){
				if(rh == -1){
					style = table.getColumnStyle(c);
					if(style == -1){
						style = table.getDefaultStyle();
					}
				}else{
					style = rh;
				}
			}

			// A column is skipped only when its resolved style equals the last measured one and
			// needsMeasure rejects it. An empty cell after another empty cell is skipped because
			// both are null.
			if(ls == style && !needsMeasure(left, cd, table, list)){
				continue;
			}
			left = cd;
			ls = style;

			// The window is this row and columns c..endCol, so merged ranges ending left of the
			// current column are pruned from the clone as the scan moves right.
			cr = findMatchingRange(rangesV, row, row, c, endCol, row, c);
			tmRh = calcCellHeight(table.getBook(), table, row, c, cr);
			if(tmRh > height){
				height = tmRh;
			}
		}
		return height;
	}

	/**
	 * 根据(row, column)找到包含它的合并单元格。
	 * 与(sr, sc)到(er, ec)范围不相交的合并单元格会从rangesV中移除。
	 * 如果找不到, null会被返回.
	 */
	private static CellRange findMatchingRange(Vector rangesV, int sr, int er, int sc, int ec, int row, int column){
		// Iterates from the end so removals do not shift entries still to be visited. Only ranges
		// visited before the match are pruned, and the search stops at the first range containing
		// (row, column).
		if(rangesV == null) {
			return null;
		}

		CellRange range = null;
		CellRange cr = null;

		for(int i = rangesV.size() - 1; i >= 0; i--){
			range = (CellRange)rangesV.get(i);
			int row0 = range.getStartRow();
			int row1 = range.getEndRow();

			int col0 = range.getStartColumn();
			int col1 = range.getEndColumn();

			//合并单元格包围行列的范围
			if(!(row0 <= er && row1 >= sr)){
				rangesV.remove(i);
				continue;
			}

			if(!(col0 <= ec && col1 >= sc)){
				rangesV.remove(i);
				continue;
			}

			// 如果找到了匹配的合并单元格， 就可以不用考虑其它的合并单元格了
			if(row0 <= row && row1 >= row && col0 <= column && col1 >= column){
				cr = range;
				break;
			}

		}

		return cr;
	}

	static int calcCellHeight(Workbook wb, SheetModel table, int rw, int cl, CellRange range){
		CellData cd = table.getCell(rw, cl);
		// 多行的合并单元格不单独计算行高
		CellRange cr = range;
		// A merged range spanning several rows does not drive a single row's height, so the
		// default row height is returned.
		if(cr != null && cr.getStartRow() != cr.getEndRow()){
			return table.getDefaultRowHeight();
		}

		int mgsy;
		StyleTable list = wb.getStyleTable();
		CellStyle cs = CellStyler.fetchStyleAt(list, table, rw, cl);
		// Inside a single-row merged range, vertical or stacked text uses only the style's font
		// height.
		if(cr != null && cs != null && (cs.verticalText || cs.stackedText)){
			return getStyleHeight(cs);
		}

		// A non-empty value is sized by its kind: chart contents, objects and charts each have a
		// fixed rule, and everything else is measured as text through the style table's cache
		// keyed on value, style and column width.
		if(!(cd == null || cd.getValue() == null || cd.getValue().equals(""))){
			short a = getBorderOffset(cs);

			Object v = cd.getValue();
	        if(v instanceof Formula){
	        	v = ((Formula)v).getResult();
	        }
	        // 图表会影响到行高
			if(v instanceof ChartCellContent){
				// Integer.MAX_VALUE from getHeight is replaced by the default row height.
				int nfh = ((ChartCellContent)v).getHeight();
				if(nfh == Integer.MAX_VALUE){
					nfh = table.getDefaultRowHeight();
				}
				return nfh+ a;
			}

	        if(v instanceof ObjectValue ||
	        		(v instanceof FormulaCell
	        				&& ((FormulaCell)v).getKind() == 10000)){
	    		return table.getDefaultRowHeight() + a;
	    	}

	        if(v instanceof ChartValue){

	        	ChartValue chart = (ChartValue)v;
				// Only an attached SheetCell uses the chart's own height.
				if (cd instanceof SheetCell && !((SheetCell)cd).isDetached()) {
					return chart.getHeight() + a;
				}
				return table.getDefaultRowHeight() + a;
	        }

	        if(v instanceof ChartHolder){
                // A fixed 210 scaled by Geometry.scale, plus 2 and the border offset.
                return (int)(210.0F * Geometry.scale) + 2 + a;
            }

			int cw = table.getColumnWidth(cl, true);
			int style = cd.getStyleIndex();
			// With an explicit cell style the cache is looked up under that index. A miss (-1)
			// measures the text, adds the border offset and stores the result: under a pooled cell
			// for a SheetCell, or under the cell itself for another Cell.
			if(style >= 1){
				mgsy = ((SheetStyleTable)list).getContentStyleHeight(v, style, cw);
				if(mgsy == -1){
					mgsy = CellUtil.findTextHeight(table, rw, cl, false) + a;
					if(cd instanceof SheetCell){
						((SheetStyleTable)list).putContentStyleHeight((Cell)ObjectCellPool.cachedTypedCell(v, style), cw, mgsy);
					}else if(cd instanceof Cell){
						((SheetStyleTable)list).putContentStyleHeight((Cell)cd, cw, mgsy);
					}
				}
				return mgsy;
			}
			// Without a cell style, the resolved style is used, or the workbook's activeIndex when
			// that is still below 1.
			style = table.getResolvedStyleIndex(rw, cl);
	    	if(style < 1){
	    		style = ((SheetTable)wb).activeIndex;
	    	}
	    	mgsy = ((SheetStyleTable)list).getContentStyleHeight(v, style, cw);
	    	if(mgsy != -1){
				return mgsy;
			}
	    	mgsy = CellUtil.findTextHeight(table, rw, cl, false) + a;
    		((SheetStyleTable)list).putContentStyleHeight((Cell)ObjectCellPool.cachedTypedCell(v, style), cw, mgsy);
			return mgsy;
		}

		// Empty cell: the style's font height with border, or the default row height when no style
		// applies.
		if(cs == null){
			mgsy = table.getDefaultRowHeight();
		}else{
			mgsy = getStyleHeight(cs);
		}
		return mgsy;
	}

	/**
	* 按文字旋转角度换算行高
	* @param cs 单元格格式
	* @param h  自动计算出来的行高
	*/
	static int rotatedHeight(CellStyle cs, int h){
		// A null style returns h unchanged; singleLine takes priority over rotation and yields one
		// line of the font.
		if(cs == null){
			return h;
		}

		int v = h;
		if(cs.singleLine){
			v = getLineHeight(ValueUtil.getFontMetrics(cs.font));
		}else if(cs.rotation != 0){
			if(cs.verticalText){
				return h;
			}
			int rotation = cs.rotation;
			double angle = -rotation * 3.141592653589793 / 180.0;
			FontMetrics fm = ValueUtil.getFontMetrics(cs.font);
			int lh = getLineHeight(fm);
			if(rotation != 90 && rotation != -90){
				// Other angles project the text: h·cos plus line height·|sin|. Example: h = 40,
				// line height 20, rotation 30 gives 34 + 10 = 44.
				v = (int)(h * Math.cos(angle)) + (int)(lh * Math.abs(Math.sin(angle)));
			}else{
				// At ±90 the height is one line plus two descents.
				v = lh // 文字
						+ fm.getDescent() * 2;// 边距
			}
		}

		return v;
	}

	public static int getLineHeight(FontMetrics fm) {
		return getPairLineHeight(fm,fm);
	}

	public static int getPairLineHeight(FontMetrics descentMetrics, FontMetrics ascentMetrics) {
		return computeLineHeight(descentMetrics,ascentMetrics);
	}

	/**
	* 行高取 ascentMetrics 的 maxAscent 与 leading 加上 descentMetrics 的 maxDescent
	 */
	public static int computeLineHeight(FontMetrics descentMetrics, FontMetrics ascentMetrics) {
        return ascentMetrics.getMaxAscent() + descentMetrics.getMaxDescent() + ascentMetrics.getLeading();
	}

	public static int getStyleHeight(CellStyle cs) {
		if(cs == null){
			return 0;
		}
		// The Asian font's hash goes into the high 32 bits and the Latin font's into the low 32;
		// the mask stops a negative low hash from filling the high bits. The border is not part of
		// the key, so it is added after every lookup.
		long style = ((long)(cs.asianFont.hashCode()) << 32) | (cs.font.hashCode() & 0xFFFFFFFFL);

		int height = findCachedHeight(style);
		if(height >= 0){
			return height + getBorderOffset(cs);
		}

		CompositeFont font =
				(CompositeFont)deriveCellFont(cs, 1.0f);
		CompositeFontMetrics metrics = FontKit.getMetrics(font);
		RenderContext frc = cs.fillRenderContext(new RenderContext());
		// The taller of the primary and secondary heights, using the special height for fonts
		// FontFileParseKit flags, plus 1 and truncated to int.
		height = (int)(java.lang.Math.max(
				FontFileParseKit.isAddSpecialHeightFont(font.primary.fontName)
						? metrics.primary.getSpecialHeight(frc)
						: metrics.primary.getHeight(frc),
				FontFileParseKit.isAddSpecialHeightFont(font.secondary.fontName)
						? metrics.secondary.getSpecialHeight(frc)
						: metrics.secondary.getHeight(frc)) + 1.0f);
		cacheHeight(style, height);

		height += getBorderOffset(cs);
		return height;
	}

	private static void cacheHeight(long style, int height){
		// The key array is allocated on the first insert, while heights and hit counts are
		// allocated with the class.
		if(cacheKeys == null){
			cacheKeys = new long[CACHE_SIZE];
		}
		// 缓存已满时替换命中次数最少的那个
		if(cacheCount == CACHE_SIZE){
			int min = Integer.MAX_VALUE;
			int index = 0;
			for (int i = 0; i < cacheCount; ++ i){
				if(cacheHits[i] < min){
					index = i;
					min = cacheHits[i];
				}
			}
			cacheHits[index] = 0;
			cacheKeys[index] = style;
			cacheHeights[index] = height;
		}else{
			cacheHits[cacheCount] = 0;
			cacheKeys[cacheCount] = style;
			cacheHeights[cacheCount] = height;
			++ cacheCount;
		}
	}

	/**
	 * A linear scan over the filled slots; each hit raises that slot's count, which steers
	 * eviction, and -1 signals a miss.
	 */
	private static int findCachedHeight(long style){
		for (int i = 0; i < cacheCount; ++ i){
			if(style == cacheKeys[i]){
				cacheHits[i]++;
				return cacheHeights[i];
			}
		}
		return -1;
	}

    /**
     * Holds 128 entries; cacheCount is the number of filled slots and never exceeds it.
     */
    private static final short CACHE_SIZE = 128;
    private static long[] cacheKeys;
    private static int[] cacheHeights = new int[CACHE_SIZE];
    private static int[] cacheHits = new int[CACHE_SIZE];
    private static short cacheCount;

	/**
	 * The default column width for a style: eight digit widths of its font plus the cell padding
	 * (the width a column gets when its style is the workbook default).
	 */
	public static int getColumnWidth(CellStyle cs) {
		// Without a style or font, a 12-point plain Dialog font is measured.
		Font font = cs != null && cs.font != null ? cs.font : new Font("Dialog", Font.PLAIN, 12);
		// A 1×1 image supplies the Graphics for font metrics and is disposed in finally. Example:
		// a '0' 7 wide gives 7 × 8 + 5 = 61.
		java.awt.Graphics g = new java.awt.image.BufferedImage(1, 1, java.awt.image.BufferedImage.TYPE_INT_RGB).getGraphics();
		try {
			return g.getFontMetrics(font).charWidth('0') * 8 + 5;
		} finally {
			g.dispose();
		}
	}

	/**
	 * Builds a composite of Latin, Asian and complex fonts at the style's size scaled by
	 * Geometry.scale; the complex font uses the unscaled size. A created Latin or Asian font that
	 * comes back null falls back to the style's own font, and a ratio other than 1 scales the
	 * composite.
	 */
	public static Font deriveCellFont(CellStyle cs, float ratio){
		int style = cs.font.getStyle();
		Font font = FontKit.createFont(cs.fontName, style, cs.fontSize * Geometry.scale);
		if(font == null){
			font = cs.font;
		}
		Font asianFont = FontKit.createFont(cs.asianFontName, style, cs.fontSize * Geometry.scale);
		Font complexFont = FontKit.createComplexFont(cs.complexFontName, style, cs.fontSize);
		if(asianFont == null){
			asianFont = cs.asianFont;
		}
		CompositeFont composite = FontKit.createCompositeFont(cs.font, cs.asianFont, cs.fontAttributes, complexFont, font, asianFont);
		if(ratio != 1.0F){
			composite = FontKit.scaleFont(composite, ratio);
		}
		return composite;
	}

	/**
	 * 计算各列的最适合列宽, 隐藏的列为 -1
	 */
	public static int[] computeColumnWidths(SheetModel table, int sr, int sc, int er, int ec, boolean eachStyle){
		// sc > ec returns null. Hidden or collapsed columns get -1, as do columns where nothing
		// was measured.
		if(sc > ec){
			return null;
		}
		// Rows past the last used row of these columns are not scanned; getLastRowInColumns is
		// treated as exclusive.
		int lastRow = table.getLastRowInColumns(sc, ec) - 1;
		if(lastRow < er){
			er = lastRow;
		}
		int[] widths = new int[ec - sc + 1];
		for(int c = sc; c <= ec; c++){
			if(!table.isColumnHidden(c) && !table.isColumnCollapsed(c)){
				CellData left = null;
				int max = -1;
				boolean measure = eachStyle;
				boolean measurable = true;
				int measureRow = sr;
				int styleIndex = -1;
				Object longest = null;
				// Consecutive rows holding the same CellData object count once. Only numbers
				// (formulas by their result) are measured: among them the row with the longest
				// toString is kept in measureRow and measured when a style change or eachStyle
				// forces it and once more after the loop. Another non-Boolean value sets
				// measurable false. Example: eachStyle false with 5, 123, 42 in one style measures
				// 5's row, then 123's row after the loop.
				for(int r = sr; r <= er; r++){
					CellData cd = table.getCell(r, c);
					if(cd != null && cd != left){
						left = cd;
						Object value = cd.getValue();
						int index = cd.getStyleIndex();
						if(index != styleIndex){
							styleIndex = index;
							measure = true;
						}
						if(value instanceof Formula){
							value = ((Formula)value).getResult();
						}
						measurable = true;
						if(!(value instanceof Long) && !(value instanceof Double)){
							if(value instanceof Boolean){
								if(!measure && !(longest instanceof Boolean)){
									longest = value;
									measure = true;
								}
							}else{
								measure = true;
								measurable = false;
								longest = null;
							}
						}else if(!(longest instanceof Long) && !(longest instanceof Double)){
							measureRow = r;
							longest = value;
							measure = true;
						}else if(value.toString().length() > longest.toString().length()){
							// 数值只需测量最长的那个
							measureRow = r;
							longest = value;
						}
						if(measure){
							if(measurable){
								int w = measureCellWidth(table, measureRow, c, false);
								if(w > max){
									max = w;
								}
							}
							measure = eachStyle;
							if(measure){
								longest = null;
							}
						}
					}
				}
				if(measurable && measureRow <= er){
					int w = measureCellWidth(table, measureRow, c, false);
					if(w > max){
						max = w;
					}
				}
				widths[c - sc] = max;
			}else{
				widths[c - sc] = -1;
			}
		}
		return widths;
	}

	public static int getColumnFitWidth(SheetModel table, int sr, int er, int col){
		int max = -1;
		CellData left = null;
		// Consecutive rows returning the same CellData are measured once; with no measurable cell,
		// the column's display width is returned.
		for(int r = sr; r <= er; r++){
			CellData cd = table.getCell(r, col);
			if(left != cd){
				left = cd;
				int w = measureCellWidth(table, r, col, false);
				if(w > max){
					max = w;
				}
			}
		}
		return max != -1 ? max : table.getColumnDisplayWidth(col);
	}

	public static int getCellWidth(SheetModel table, int row, int col){
		return measureCellWidth(table, row, col, false);
	}

	public static int getButtonWidth(SheetModel table, int row, int col, CellSpan span){
		if(span == null){
			return 0;
		}
		// Only cells on the span's row inside its column range get a width: 16 per unit of
		// buttonScale, where 0 counts as 1 and 3 gives 0. Example: scale 2 gives 32.
		if(row == span.getRow() && col <= span.getEndColumn() && col >= span.getStartColumn()){
			CellStyle cs = table.getCellStyle(row, col);
			int scale = 0;
			if(cs != null){
				scale = cs.buttonScale;
			}
			if(scale == 3){
				return 0;
			}
			if(scale == 0){
				scale = 1;
			}
			return 16 * scale;
		}
		return 0;
	}

	/**
	 * -1 means no width: no cell, an empty value, display type 0 or 2, or an ObjectValue.
	 */
	public static int measureCellWidth(SheetModel table, int row, int col, boolean flag){
		CellData cd = table.getCell(row, col);
		if(cd == null){
			return -1;
		}
		Object o = cd.getValue();
		if(o != null && !o.equals("")){
			int displayType = table.getCellDisplayType(row, col);
			if(displayType != 0 && displayType != 2){
				if(o instanceof RichTextValue){
					return CellUtil.findTextRowDefault(table, row, col, flag);
				}
				if(o instanceof ChartValue){
					ChartValue chart = (ChartValue)o;
					if(cd instanceof SheetCell && !((SheetCell)cd).isDetached()){
						return chart.getWidth();
					}
					return table.getDefaultColumnWidth();
				}
				if(o instanceof Formula){
					o = ((Formula)o).getResult();
					if(o instanceof ChartValue){
						return table.getDefaultColumnWidth();
					}
				}
				int width;
				if(o instanceof ChartCellContent){
					if(((ChartCellContent)o).hasWidth()){
						width = ((ChartCellContent)o).getWidth();
					}else{
						// Without its own width, a ChartCellContent is 16 plus the width of a
						// fixed label drawn in the default style's font.
						width = 16 + ValueUtil.stringWidth(FontKit.getMetrics((CompositeFont)deriveCellFont(((SheetTable)table.getBook()).defaultStyle, 1.0F)),
								"\u94fe\u63a5\u533a\u57df");
					}
				}else{
					if(o instanceof ObjectValue){
						return -1;
					}
					if(!(o instanceof ChartHolder)){
						// Ordinary values are measured as text plus 1.
						return CellUtil.findTextRowDefault(table, row, col, flag) + 1;
					}
					// A ChartHolder gets a fixed 340 scaled by Geometry.scale.
					width = (int)(340.0F * Geometry.scale);
				}
				// Every width computed in this branch gets 1 added unless it is -1.
				return width != -1 ? width + 1 : width;
			}
			return -1;
		}
		return -1;
	}

	public static int getFormattedWidth(SheetModel table, Object value, CellStyle cs, int row, int col){
		// Stacked text has no single-line width, so -1 is returned.
		if(cs != null && cs.stackedText){
			return -1;
		}
		int formatType = 0;
		String s = "General";
		if(cs != null && cs.hasNumberFormat){
			formatType = cs.numberFormatType;
			String pattern = cs.numberFormatPattern;
			if(formatType == -1){
				formatType = 0;
			}
			if(pattern == null){
				String defaultPattern = "General";
			}
		}
		boolean flag = table.getContainer().getApplication().getOptions().useAlternateFormat(table.getContainer());
		FormatResult result = CellLookup.format(row, value, cs, CellLookup.getFormatContext(table, cs), table.getColumnDisplayWidth(col), flag);
		// Number format types 4 and 5 whose text starts with '#' give -1; all other cases return
		// the formatter's width. formatType is read only when the style has a number format, and
		// -1 there counts as 0.
		if(formatType != 4 && formatType != 5 || result.getText() == null || !result.getText().startsWith("#")){
			return result.getWidth();
		}
		return -1;
	}

	/**
	 * 上下线条样式带来的额外高度
	 */
	public static short getBorderOffset(CellStyle cs){
		// Sums the top and bottom line factors for each line's style and width, scales them by
		// Geometry.scale and truncates to short. Example: top style 0 at width 1 (index 3) gives
		// 0.25, which truncates to 0 at scale 1.
		if(cs == null){
			return 0;
		}
		double offset = 0;
		if(cs.hasTopLine && cs.topLineStyle >= 0) {
			offset = factorTable[cs.topLineStyle][getWidthIndex(cs.topLineWidth)] * Geometry.scale;
		}
		if(cs.hasBottomLine && cs.bottomLineStyle >= 0){
			offset += factorTable[cs.bottomLineStyle][getWidthIndex(cs.bottomLineWidth)] * Geometry.scale;
		}

		return (short)offset;
	}

	/**
	 * Maps a line width to a factorTable column through width × 4: 0.25→0, 0.5→1, 0.75→2, 1→3,
	 * 1.5→4, 2.25→5, 3→6, 4.5→7, 6→8; any other width falls to 0.
	 */
	private static int getWidthIndex(float baseSize){
		switch((int)(baseSize * 4.0F)){
		case 1:
			return 0;
		case 2:
			return 1;
		case 3:
			return 2;
		case 4:
			return 3;
		case 6:
			return 4;
		case 9:
			return 5;
		case 12:
			return 6;
		case 18:
			return 7;
		case 24:
			return 8;
			default: return 0;
		}
	}

	/**
	 * 24 rows indexed by line style and nine columns indexed by getWidthIndex; getBorderOffset
	 * multiplies each entry by Geometry.scale.
	 */
	private static double[][] factorTable = {
		{0.250, 0.125, 0,     0.250, 0.375, 0.749, 1.125, 1.875, 2.625},
		{0.250, 0.125, 0,     0.250, 0.375, 0.749, 1.125, 1.875, 2.625},
		{0.250, 0.125, 0,     0.250, 0.375, 0.749, 1.125, 1.875, 2.625},
		{0.250, 0.125, 0,     0.250, 0.375, 0.749, 1.125, 1.875, 2.625},
		{0.250, 0.125, 0,     0.250, 0.375, 0.749, 1.125, 1.875, 2.625},
		{0.250, 0.125, 0,     0.250, 0.375, 0.749, 1.125, 1.875, 2.625},
		{0.999, 0.875, 0.749, 0,     1.875, 2.999, 4.125, 0,     0},
		{1.749, 1.625, 1.499, 0,     3.375, 5.249, 7.125, 0,     0},
		{0,     0,     0,     0,     1.125, 1.499, 1.875, 2.625, 3.375},
		{0,     0,     0,     0,     1.125, 1.499, 1.875, 2.625, 3.375},
		{0,     0,     0,     0,     1.875, 2.249, 2.625, 3.375, 4.499},
		{0.999, 1.625, 0.749, 1.000, 1.125, 1.499, 2.625, 4.125, 5.625},
		{0.999, 1.625, 0.749, 1.000, 1.125, 1.499, 2.625, 4.125, 5.625},
		{0.999, 0.875, 1.499, 1.749, 1.875, 2.249, 4.125, 6.375, 0},
		{1.375, 1.249, 1.125, 1.749, 1.499, 1.875, 2.249, 2.999, 3.749},
		{1.375, 1.249, 1.125, 1.749, 1.499, 1.875, 2.249, 2.999, 3.749},
		{2.125, 1.999, 1.875, 2.499, 2.625, 3.375, 4.125, 5.625, 7.125},
		{0,     0,     1.125, 0,     1.499, 0,     0,     0,     0     },
		{0,     0,     1.875, 0,     0,     0,     0,     0,     0},
		{0,     0,     0,     0,     0,     0,     1.125, 0,     0},
		{0,     0,     1.499, 0,     1.875, 2.249, 2.625, 3.375, 4.125},
		{0,     0,     1.499, 0,     1.875, 2.249, 2.625, 3.375, 4.125},
		{0,     0,     0,     0,     0.375, 0.749, 1.125, 1.875, 2.625},
	    {0,     0,     0,     0,     0.375, 0.749, 1.125, 1.875, 2.625}
	};

}
