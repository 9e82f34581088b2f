package app.sheet.edit;

import app.model.sheet.Formula;
import app.model.sheet.SheetModel;
import app.print.action.FormatUndoAction;
import app.formula.FormulaRefUtil;
import emo.doors.undo.Change;

import java.awt.Rectangle;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * Static helpers that edit a Vector of ValidationRange. MIN_ and MAX_ values are zero-based
 * indices, so 1048575 is the last of 1048576 rows.
 */
public class ValidationRanges {
	public static final int MIN_ROW = 0;
	public static final int MIN_COLUMN = 0;
	public static final int MAX_ROWS = 1048575;
	public static final int MAX_COLUMNS = 16383;
	private ValidationRanges() {
	}
	/**
	 * Adds a new range to the list of ranges. The new range subtracts all existing
	 * ranges that it overlaps. Note that if the new range is exactly equal to
	 * an existing range, it will also be removed.
	 * @param ranges the validation range container.
	 * @param newRange the new validation range.
	 * @param book the sheet to which the ranges belong.
	 * @return the ranges with the new range added.
	 */
	public static Vector addRange(Vector ranges, SheetModel book, ValidationRange newRange) {
		// An empty list needs no subtraction.
		int count = ranges.size();
		if (count == 0) {
			ranges.addElement(newRange);
			return ranges;
		}
		int newTop = newRange.getTop();
		int newLeft = newRange.getLeft();
		int newHeight = newRange.getHeight();
		int newWidth = newRange.getWidth();

		// Walks backward over the original entries only. Pieces appended during the walk sit past
		// count and are never revisited. Removing index i shifts only entries that have already
		// been visited.
		for (int i = count - 1; i >= 0; i--) {
			subtractFromRange(ranges, book, (ValidationRange)ranges.elementAt(i), newTop, newLeft, newHeight, newWidth);
		}
		// Added after the loop so the new range is not subtracted from itself.
		ranges.addElement(newRange);
		return ranges;
	}

	/**
	 * Subtracts a rectangle from all ranges in the list of ranges.
	 * @param ranges the validation range container.
	 * @param top the rectangle's top row index.
	 * @param left the rectangle's left column index.
	 * @param height the rectangle's height in rows.
	 * @param width the rectangle's width in columns.
	 * @param book the sheet to which the ranges belong.
	 * @return the ranges, minus the rectangle subtracted from them.
	 */
	public static Vector removeRange(Vector ranges, SheetModel book, int top, int left, int height, int width) {
		int count = ranges.size();
		if (count == 0) {
			return ranges;
		}
		for (int i = count - 1; i >= 0; i--) {
			subtractFromRange(ranges, book, (ValidationRange)ranges.elementAt(i), top, left, height, width);
		}
		return ranges;
	}
	/**
	 * Subtracts a rectangle from the validation ranges of the sheet. The top left cell
	 * of the rectangle keeps the validation of the range containing it.
	 * @return an undo change if any range was modified, otherwise null; also null
	 * if a single range contains the whole rectangle.
	 */
	public static Change subtractRange(int top, int left, int height, int width, SheetModel book) {
		Vector vec = book.getValidationRanges();
		if (vec != null && vec.size() != 0) {
			// Created before any range is changed, and returned only if isModify is set.
			FormatUndoAction acion=new FormatUndoAction(book, vec, 0);
			int size = vec.size();
			boolean isModify=false;
			// Backward walk from size: ranges appended in the loop lie beyond the start index and
			// are not visited again.
			for (int i = size; i-- > 0;) {
				ValidationRange rg = (ValidationRange)vec.get(i);
				int top1 = rg.getTop();               //相交范围的
				int left1 = rg.getLeft();
				int height1 = rg.getHeight();
				int width1 = rg.getWidth();			
				// Rectangles are built as x = column, y = row.
				Rectangle r0=new Rectangle(left, top, width, height);
				Rectangle r1 = new Rectangle(left1, top1, width1, height1);
				// A range that fully contains the rectangle ends the whole call with null.
				if(r1.contains(r0)) return null;
				// The result is empty both when there is no overlap and when r0 covers r1. The
				// contains check below tells these two cases apart.
				Rectangle[] rs=SwingUtilities.computeDifference(r1, r0);
				int len=rs.length;
				if(len==0){
					if(r0.contains(r1)){
						// A fully covered range that starts at the rectangle's top-left cell
						// leaves a 1x1 range there with its validation; the offset here is (0, 0).
						if(top1==top && left1==left){
							DataValidation dv = (DataValidation)rg.getValidation().clone();
							dv = ValidationRanges.offsetReferences(dv, top - top1, left - left1);
							vec.add(new ValidationRange(top, left, 1, 1, dv));
						}
						vec.remove(rg);
						rg.release(book.getRecordStore());
						isModify=true;
					}
					continue;
				}else{
					isModify=true;
					for (int j=0; j<len; j++) {
						Rectangle r = rs[j];
						DataValidation dv = (DataValidation)rg.getValidation().clone();
						// Each piece's formulas shift by the piece's distance from the range's
						// corner. For example, a range at (2,3) with a piece at (5,3) gives an
						// offset of (3,0).
						dv = ValidationRanges.offsetReferences(dv, r.y- top1 , r.x - left1);
						vec.add(new ValidationRange(r.y, r.x, r.height, r.width, dv));
					}
					// The rectangle's top-left cell keeps a 1x1 copy of the validation from the
					// range that contains it. For example, range (2,3) and cell (4,6) give an
					// offset of (2,3).
					if(r1.contains(left , top)){//相交范围的左上角在操作范围之内，此处包括重合了的情况
						DataValidation dv = (DataValidation)rg.getValidation().clone();
						dv = ValidationRanges.offsetReferences(dv, top - top1, left - left1);
						vec.add(new ValidationRange(top, left, 1, 1, dv));
					}
					// All clones are made before release, because release nulls the range's
					// validation.
					vec.remove(rg);
					rg.release(book.getRecordStore());
				}
			}
			book.setValidationRanges(vec);
			return isModify?acion:null;
		}
		return null;
	}

	/**
	 * Like subtractRange, but it keeps no top-left cell. A disjoint range is left untouched, and a
	 * fully covered range is removed and released.
	 */
	private static void subtractFromRange(Vector list, SheetModel book, ValidationRange rg, int top, int left, int height, int width) {
		int top1 = rg.getTop();               //相交范围的
		int left1 = rg.getLeft();
		int height1 = rg.getHeight();
		int width1 = rg.getWidth();	
		Rectangle r1 = new Rectangle(left1, top1, width1, height1);
		Rectangle r0=new Rectangle(left, top, width, height);
		Rectangle[] rs=SwingUtilities.computeDifference(r1, r0);
		int len=rs.length;
		if(len!=0){
			list.remove(rg);
			for (int j=0; j<len; j++) {
				Rectangle r = rs[j];
				DataValidation dv = (DataValidation)rg.getValidation().clone();
				dv = ValidationRanges.offsetReferences(dv, r.y - top1, r.x - left1);
				list.add(new ValidationRange(r.y, r.x, r.height, r.width, dv));
			}
			rg.release(book.getRecordStore());
		}else if(r0.contains(r1)){
			list.remove(rg);
			rg.release(book.getRecordStore());
		}
	}
	/**
	 * Returns a copy of the validation whose formulas are offset by the given rows and columns.
	 * @param v the validation.
	 * @param top the row offset.
	 * @param left the column offset.
	 * @return the offset copy.
	 */
	public static DataValidation offsetReferences(DataValidation v, int top, int left) {
		// Returns a new object; v is never modified. Non-formula bounds are copied by the clone.
		Object min = v.getMinimum();
		Object max = v.getMaximum();
		DataValidation copy = (DataValidation)v.clone();
		if (min != null && min instanceof Formula) {
			copy.setMinimum(FormulaRefUtil.offsetFormula((Formula)min, top, left));
		}
		if (max != null && max instanceof Formula) {
			copy.setMaximum(FormulaRefUtil.offsetFormula((Formula)max, top, left));
		}
		return copy;
	}

	/**
	 * Copies bytes from input to output and returns the new offset.
	 * @param offset current offset.
	 * @param bytes source buffer.
	 * @param out the output buffer.
	 * @return the new offset.
	 */
	static int copyBytes(int offset, byte[] bytes, byte[] out) {
		// out must have room for offset + bytes.length, otherwise arraycopy throws. For example,
		// offset 4 with 3 bytes returns 7.
		System.arraycopy(bytes, 0, out, offset, bytes.length);
		return offset + bytes.length;
	}

	/**
	 * 在当前的工作表中删除行。执行删除操作后，存在于被删除行内的数据有效性范围，范围将减小，如果
	 * 范围的小于1，则范围被删除；位于删除行下方的数据有效性范围向上移动。
	 * @param row 要删除的行。
	 * @param total 要删除的行数。
	 * @return 返回删除后的剩于部分。
	 */
	private static ValidationRange removeRowSpan(int row, int total, ValidationRange span) {
		// Returns null when the span lies wholly inside the deleted band. Otherwise it returns the
		// same span object, changed in place.
		int next = 0;
		int delLast = row+total-1;               //要删除的最后一行
		int left = span.getLeft();
		int right = span.getRight();
		int width = right - left + 1;
		if (left >= row && right > delLast) {       //部分区域在删除区域下侧，插入区域的右侧，或没有交集（下侧）
			if (left>delLast) {                  //无交集（下侧）
				span.setLeft(left-total);
				return span;
			}                                  //部分区域在删除区域下侧
			// With row 5 and total 3 (delLast 7), a span of 6..10 becomes 5..7: mayLeft = 10 - 7 =
			// 3.
			int mayLeft = right-delLast;
			span.setLeft(row);
			span.setWidth(mayLeft);                 //右边没有删除的部分
			return span;
		}
		if (left >= row && right <= delLast) {       //整个区域在删除区域内
			return null;                          //删除
		}
		if (left < row && right >= delLast) {        //部分区域在删除区域上侧，插入区域的右侧，或被完全覆盖
			span.setWidth(width - total);
			return span;
		}
		if (left < row && right < delLast && right >= row) { //部分区域在删除区域上侧
			span.setWidth(row - left);    //给上一个区域增加宽度，将会使整个区域向上移动
			return span;
		}
		return span;                             //没有交集（上侧）
	}

	/**
	 * 在当前的工作表中删除列。执行删除操作后，存在于被删除列内的数据有效性范围，范围将减小，如果
	 * 范围的小于1，则范围被删除；位于删除列右侧的数据有效性范围向左移动。
	 * @param col 要删除的列。
	 * @param total 要删除的列数。
	 * @return 返回删除后的剩于部分。
	 */
	private static ValidationRange removeColumnSpan(int col, int total, ValidationRange span) {
		// Returns null when the span lies wholly inside the deleted band. Otherwise the same span
		// object is changed in place.
		int delLast = col+total-1;               //要删除的最后一列
		int top = span.getTop();
		int bottom = span.getBottom();
		int height = bottom - top +1;
		if (top >= col && bottom > delLast) {  //部分区域在删除区域右侧，插入区域的下侧，
			if (top>delLast) {                  //无交集（右侧）
				span.setTop(top-total);
				return span;
			}                                  //部分区域在删除区域右侧
			// With col 5 and total 3, a span of 6..10 becomes 5..7: mayHeight = 10 - 3 - 5 + 1 =
			// 3.
			int mayHeight = bottom-total - col+1;
			span.setTop(col);
			span.setHeight(mayHeight);                 //下边没有删除的部分
			return span;
		}
		if (top >= col && bottom <= delLast) {      //整个区域在删除区域内
			return null;                          //删除
		}
		if (top < col && bottom >= delLast) {        //部分区域在删除区域左侧，插入区域的右侧，或被完全覆盖
			span.setHeight(height - total);
			return span;
		}
		if (top < col && bottom < delLast && bottom>=col) { //部分区域在删除区域上侧
			span.setHeight(col - top);    //给左一个区域增加宽度，将会使整个区域向上移动
			return span;
		}
		return span;                             //没有交集（左侧）
	}

	/**
	 * 在当前的工作表中删除行。执行删除操作后，存在于被删除行内的数据有效性范围，范围将减小，如果
	 * 范围的小于1，则范围被删除；位于删除行下方的数据有效性范围向上移动。
	 * @param model 工作表。
	 * @param row 要删除的行。
	 * @param total 要删除的行数。
	 * @return 返回删除后的数据验证范围容器。
	 */
	public static Vector removeRows(SheetModel model, int row, int total) {
		// Returns null when the model has no ranges, which differs from an empty result. Null
		// entries are dropped. Survivors come back in reverse order. Spans are changed in place,
		// so the model's vector sees the same objects altered.
		Vector nvc = new Vector();
		Vector vc=model.getValidationRanges(); //原
		if (vc == null) return null;
		for (int i = vc.size()-1; i >=0; i --) {
			ValidationRange span = (ValidationRange)vc.elementAt(i);
			if (span == null) continue;
			span = removeRowSpan(row, total, span);  //一个范围一个范围的处理
			if (span != null) {
				nvc.add(span);
			}
		}
		return nvc;
	}


	/**
	 * 在当前的工作表中删除列。执行删除操作后，存在于被删除列内的数据有效性范围，范围将减小，如果
	 * 范围的小于1，则范围被删除；位于删除列右侧的数据有效性范围向左移动。
	 * @param model 工作表。
	 * @param col 要删除的列。
	 * @param total 要删除的列数。
	 * @return 返回删除后的数据验证范围容器。
	 */
	public static Vector removeColumns(SheetModel model, int col, int total) {
		Vector nvc = new Vector();
		Vector vc=model.getValidationRanges(); //原
		if (vc == null) return null;
		for (int i = vc.size()-1; i >=0; i --) {
			ValidationRange span = (ValidationRange)vc.elementAt(i);
			if (span == null) continue;
			span = removeColumnSpan(col, total, span);  //一个范围一个范围的处理
			if (span != null) {
				nvc.add(span);
			}
		}
		return nvc;
	}

	/**
	 * 在当前的工作表中删除行。执行删除操作后，存在于被删除行内的数据有效性范围，范围将减小，如果
	 * 范围的小于1，则范围被删除；位于删除行下方的数据有效性范围向上移动。这里只删除在整个区域内的数据有效性范围
	 * @param model 工作表。
	 * @param row 要删除的行。
	 * @param total 要删除的行数。
	 * @param left 区域的左边界
	 * @param width 区域的宽度
	 * @return 返回删除后的数据验证范围容器。
	 */
	public static Vector removeRowsWithin(SheetModel model, int row, int left, int total, int width) {
		// Only spans lying wholly between left and right are adjusted. All others are copied over
		// unchanged.
		Vector nvc = new Vector();
		int right = left+width-1;
		Vector vc=model.getValidationRanges(); //原
		if (vc == null) return null;
		for (int i = vc.size()-1; i >=0; i --) {
			ValidationRange span = (ValidationRange)vc.elementAt(i);
			if (span == null) continue;
			if (span.getLeft() >= left && span.getRight() <= right) {  //范围在区域内
				span = removeColumnSpan(row, total, span);  //一个范围一个范围的处理
				if (span != null) {
					nvc.add(span);
				}
			}
			else {
				nvc.add(span);
			}
		}
		return nvc;
	}


	/**
	 * 在当前的工作表中删除列。执行删除操作后，存在于被删除列内的数据有效性范围，范围将减小，如果
	 * 范围的小于1，则范围被删除；位于删除列右侧的数据有效性范围向左移动。这里只删除存在于整个区域内的数据有效性范围。
	 * @param model 工作表。
	 * @param col 要删除的列。
	 * @param total 要删除的列数。
	 * @param top 区域的顶边界
	 * @param height 区域的高度
	 * @return 返回删除后的数据验证范围容器。
	 */
	public static Vector removeColumnsWithin(SheetModel model, int top, int col, int height, int total) {
		// Only spans lying wholly between top and bottom are adjusted. All others are copied over
		// unchanged.
		Vector nvc = new Vector();
		int bottom = top+height-1;
		Vector vc=model.getValidationRanges(); //原
		if (vc == null) return null;
		for (int i = vc.size()-1; i >=0; i --) {
			ValidationRange span = (ValidationRange)vc.elementAt(i);
			if (span == null) continue;
			if (span.getTop() >= top && span.getBottom() <= bottom) {  //范围在区域内
				span = removeRowSpan(col, total, span);  //一个范围一个范围的处理
				if (span != null) {
					nvc.add(span);
				}
			}
			else {
				nvc.add(span);
			}
		}
		return nvc;
	}

	/**
	 * 在当前的工作表中移动行。执行移动操作后，行向下移动。
	 * 存在于被移动行下方的数据有效性范围，范围将增大；位于被移动行上方的数据有效性范围不变。
	 * @param row 要移动的起始行。
	 * @param total 被移动的行数。
	 * @return 返回移动后的数据验证范围。
	 */
	private static ValidationRange shiftRowSpan(int row, int total, ValidationRange span) {
		int next = 0;
		int left = span.getLeft();
		int right = span.getRight();
		int width = right - left + 1;
		// A span at or after row moves by total. If either end would pass MAX_COLUMNS, the span is
		// returned unmoved.
		if (left >= row) {       //部分区域在移动区域上侧，或整个区域在插入区域下侧
			int mayLeft = left+total;
			if (mayLeft<=MAX_COLUMNS && right+total<=MAX_COLUMNS) {  //总共有多少列
				span.setLeft(mayLeft);
				return span;
			}
			return span;
		}
		else if (left < row && right >= row - 1) {        //部分区域在移动插入上侧
			if (right+total<=MAX_COLUMNS ){  //在表格之内
				span.setWidth(width + total);
				return span;
			}
			return span;
		}
		return span;                             //没有交集（上侧）
	}

	/**
	 * 在当前的工作表中移动列。执行移动操作后，列向右移动。
	 * 存在于被移动行右侧的数据有效性范围，范围将增大；位于被移动列左侧的数据有效性范围不变。
	 * @param col 要移动的起始列。
	 * @param total 要移动的行数。
	 * @return 返回移动后的剩于部分。
	 */
	private static ValidationRange shiftColumnSpan(int col, int total, ValidationRange span) {
		int next = 0;
		int top = span.getTop();
		int bottom = span.getBottom();
		int height = bottom - top + 1;
		// Unlike shiftRowSpan, there is no MAX_ check here. setTop already keeps the height, so
		// setHeight(height) changes nothing.
		if (top >= col) {  //完全在移动范围之下
			span.setTop(top + total);
			span.setHeight(height);
			return span;
		}
		// For example, with col 5 and total 2, a span of 2..4 grows to 2..6.
		if (top < col && bottom>= col - 1) { //部分区域在移动范围内
			int mayHeight = bottom + total;
			span.setHeight(height+total);
			return span;
		}
		return span;                             //没有交集（左侧）
	}

	/**
	 * 在当前的工作表中移动行。执行移动操作后，行向下移动。
	 * 存在于被移动行下方的数据有效性范围，范围将增加；位于被移动行上方的数据有效性范围不变。
	 * @param model 工作表。
	 * @param row 要移动的起始行。
	 * @param total 被移动的行数。
	 * @return 返回移动后的数据验证范围容器。
	 */
	public static Vector shiftRows(SheetModel model, int row, int total) {
		// Returns null when the model has no ranges. Null entries are dropped. Order is reversed,
		// and spans are changed in place.
		Vector nvc = new Vector();
		Vector vc=model.getValidationRanges(); //原
		if (vc == null) return null;
		for (int i = vc.size()-1; i >=0; i --) {
			ValidationRange span = (ValidationRange)vc.elementAt(i);
			if (span == null) continue;
			span = shiftRowSpan(row, total, span);  //一个范围一个范围的处理
			if (span != null) {
				nvc.add(span);
			}
		}
		return nvc;
	}

	/**
	 * 在当前的工作表中移动行。执行移动操作后，行向下移动。
	 * 存在于被移动行下方的数据有效性范围，范围将增加；位于被移动行上方的数据有效性范围不变。这里只移动存在于整个区域内的数据有效性范围。
	 * @param model 工作表。
	 * @param top 区域的顶边界
	 * @param height 区域的高度
	 * @param row 要移动的起始行。
	 * @param total 被移动的行数。
	 * @return 返回移动后的数据验证范围容器。
	 */
	public static Vector shiftRowsWithin(SheetModel model, int top, int row, int height, int total) {
		Vector nvc = new Vector();
		int bottom = top+height-1;
		Vector vc=model.getValidationRanges(); //原
		if (vc == null) return null;
		for (int i = vc.size()-1; i >=0; i --) {
			ValidationRange span = (ValidationRange)vc.elementAt(i);
			if (span == null) continue;
			if (span.getTop() >= top && span.getBottom() <= bottom) {  //范围在区域内
				span = shiftRowSpan(row, total, span);  //一个范围一个范围的处理
				if (span != null) {
					nvc.add(span);
				}
			}
			else {
				nvc.add(span);
			}
		}
		return nvc;
	}
	/**
	 * 在当前的工作表中移动列。执行移动操作后，列向右移动。
	 * 存在于被移动行右侧的数据有效性范围，范围将增大；位于被移动列左侧的数据有效性范围不变。
	 * @param model 工作表。
	 * @param col 要移动的起始列。
	 * @param total 要移动的行数。
	 * @return 返回移动后的数据验证范围容器。
	 */
	public static Vector shiftColumns(SheetModel model, int col, int total) {
		Vector nvc = new Vector();
		Vector vc=model.getValidationRanges(); //原
		if (vc == null) return null;
		for (int i = vc.size()-1; i >=0; i --) {
			ValidationRange span = (ValidationRange)vc.elementAt(i);
			if (span == null) continue;
			span = shiftColumnSpan(col, total, span);  //一个范围一个范围的处理
			if (span != null) {
				nvc.add(span);
			}
		}
		return nvc;
	}

	/**
	 * 在当前的工作表中移动列。执行移动操作后，列向右移动。
	 * 存在于被移动行右侧的数据有效性范围，范围将增大；位于被移动列左侧的数据有效性范围不变。这里只移动存在于整个区域内的数据有效性范围
	 * @param model 工作表。
	 * @param col 要移动的起始列。
	 * @param total 被移动的行数。
	 * @param left 区域的左边界
	 * @param width 区域的宽度
	 * @return 返回移动后的数据验证范围容器。
	 */
	public static Vector shiftColumnsWithin(SheetModel model,
			int col, int left, int total, int width)
	{
		Vector nvc = new Vector();
		int right = left+width-1;
		Vector vc=model.getValidationRanges(); //原
		if (vc == null) return null;
		for (int i = vc.size()-1; i >=0; i --) {
			ValidationRange span = (ValidationRange)vc.elementAt(i);
			if (span == null) continue;
			if (span.getLeft() >= left && span.getRight() <= right) {  //范围在区域内
				span = shiftColumnSpan(col, total, span);  //一个范围一个范围的处理
				if (span != null) {
					nvc.add(span);
				}
			}
			else {
				nvc.add(span);
			}
		}
		return nvc;
	}
}
