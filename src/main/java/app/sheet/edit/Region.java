/*
 * Holds a rectangular block of cells (first row and column plus row and column counts) together
 * with its FormatConditions, and stores it as one record in a CellData store. A handle of 0 marks
 * a region with no record yet: save then adds a record and keeps its handle, later saves overwrite
 * fields 1 to 5 of that record, and release frees the style and the record. clone gives a copy
 * with its own cloned style and handle 0, so saving the copy adds a new record.
 */
package app.sheet.edit;

import app.doors.obj.FormatConditions;
import app.model.sheet.Workbook;

import emo.doors.CellData;
import emo.doors.Storable;
import emo.doors.ValidationPopup;

import java.awt.Rectangle;

/**
 * @see RegionOps
 */
public class Region implements ValidationPopup, Storable {

	private FormatConditions style;

	private int row;
	private int col;
	private int rowCount, colCount;
	private int handle;

	public Region(int row, int col, int rowcount, int colcount, FormatConditions style) {
		this.row = row;
		this.col = col;
		rowCount = rowcount;
		colCount = colcount;
		this.style = style;
	}

	/**
	 * Reads the record at handle: field 1 is the row, 2 the column, 3 the row count, 4 the column
	 * count and 5 the int array the style is rebuilt from.
	 */
	public Region(CellData data, int handle) {
		this.handle = handle;
		Object[] info = data.getRecord(handle);
		row = ((Integer) info[1]).intValue();
		col = ((Integer) info[2]).intValue();
		rowCount = ((Integer) info[3]).intValue();
		colCount = ((Integer) info[4]).intValue();
		style = new FormatConditions(data, (int[]) info[5]);
	}

	public FormatConditions getStyle() {
		return style;
	}

	public void setStyle(FormatConditions style) {
		this.style = style;
	}

	public int getRow() {
		return row;
	}

	/**
	 * Inclusive last row: a region at row 2 with 3 rows ends at row 4.
	 */
	public int getEndRow() {
		return this.row + this.rowCount - 1;
	}

	public int getCol() {
		return this.col;
	}

	public int getEndCol() {
		return this.col + this.colCount - 1;
	}

	public int getRowCount() {
		return rowCount;
	}

	public int getColCount() {
		return colCount;
	}

	public void setColCount(int count) {
		colCount = count;
	}

	public void setRowCount(int count) {
		rowCount = count;
	}

	public void setRow(int row) {
		this.row = row;
	}

	public void setCol(int col) {
		this.col = col;
	}

	/**
	 * Works on offsets from the region's origin; for a region at row 2, col 1 with 3 rows and 2
	 * columns, cell (4, 2) gives r=2, c=1, both inside, so true, while (5, 2) gives r=3 and
	 * returns false.
	 */
	public boolean containsCell(int row, int col) {
		int r = row - this.row;
		int c = col - this.col;
		if (r < 0 || r >= this.rowCount ||
				c < 0 || c >= this.colCount)
			return false;

		return true;
	}

	/**
	 * The rectangle's x and y are the column and row, so width is the column count and height the
	 * row count.
	 */
	public Rectangle toRectangle() {
		return new Rectangle(this.col, this.row, this.colCount, this.rowCount);
	}

	public String toString() {
		StringBuffer temp = new StringBuffer();
		temp.append("r ").append(row).append(" c ").append(col).append(" rn ").append(rowCount)
				.append(" cn ").append(colCount).append(style);
		return temp.toString();
	}

	/**
	 * The given block spans col1..col2 and row1..row2 inclusive; the result is 0 when it misses
	 * this region, 2 when it lies wholly inside it, and 1 for a partial overlap.
	 */
	public int overlapState(int col1, int row1, int col2, int row2) {
		if (row2 < row || row1 >= row + rowCount || col2 < col ||
				col1 >= col + colCount)
			return 0; // not overlap

		if (row1 >= row && row2 < row + rowCount &&
				col1 >= col && col2 < col + colCount)
			return 2; // this include given block

		return 1;
	}

	public Object clone() {

		FormatConditions temp = (FormatConditions) style.clone();
		Region cloned = new Region(row, col, rowCount, colCount, temp);
		// Handle 0 makes a later save add a new record instead of overwriting the original's.
		cloned.handle = 0;

		return cloned;
	}

	public void remapStyle(Workbook from, Workbook to, int fromcid, int tocid) {
		// do not clone style while move region
		style.remap(from, to, fromcid, tocid);
	}

	public int save(CellData data) {
		if (handle > 0) {
			data.setRecordField(handle, 1, row);
			data.setRecordField(handle, 2, col);
			data.setRecordField(handle, 3, rowCount);
			data.setRecordField(handle, 4, colCount);
			data.setRecordField(handle, 5, style.save(data));
		} else {
			// Field 0 holds the record's own handle, written once addRecord has returned it.
			handle = data.addRecord(new Object[] {
					0, row, col, rowCount, colCount, style.save(data)});
			data.setRecordField(handle, 0, handle);
		}

		return handle;
	}

	public void release(CellData data) {
		// The record is removed only while a style is held, so a second call only resets the
		// handle to 0.
		if (style != null) {
			style.release(data);
			style = null;
			data.removeRecord(handle);
		}

		handle = 0;
	}

}
