/*
 * Keeps at most one registered row cursor per row and ties each cursor's life to the sheet's list
 * of row indexes. The constructor turns stored row indexes into cursors through createCursor.
 * Removing a cursor, directly or when it is given a range, also deletes its row from that list.
 */
package app.names;

import app.model.sheet.SheetModel;
import emo.doors.CellRange;
import emo.interfaces.ss.ma.MRange;
import emo.interfaces.ss.ma.MRowCursor;

import java.util.Vector;

public class RowCursorSet implements emo.interfaces.ss.ma.MRowCursors {
	private SheetModel sheet;
	private Vector cursors = new Vector();

	public int getCount() {

		return cursors.size();
	}

	public RowCursorSet(WorksheetWrapper w) {
		sheet = w.model;
		if (!sheet.hasRowCursors()) {
			sheet.setRowCursorsEnabled(true);
		}

		Vector rows = sheet.getRowIndexes();
		if (rows == null || rows.size() == 0)
			return;
		int len = rows.size();
		int last = sheet.getLastRow();
		// Stops at the first row past getLastRow, so any later entries get no cursor.
		for (int i = 0; i < len; i++) {
			int row = ((Integer) rows.elementAt(i)).intValue();
			if (row > last)
				break;
			Vector range = new Vector();
			range.add(new CellRange(0, row, 0, row));
			createCursor(new SheetBinding(w, range));
		}

	}

	public MRowCursor createCursor(MRange sheet) {
		MRowCursor cursor = new RowCursor(sheet, this);
		// Set before the checks, so unregistered cursors also carry -4105. Only cursors with this
		// token count as duplicates below.
		cursor.setToken(-4105);
		if (sheet == null)
			return cursor;
		int row = sheet.getRow();
		// A null range, or a row outside 0 to 16382, gets a cursor that is never added to the
		// list.
		if (row < 0 || row >= 16383) {
			return cursor;
		}
		// 范围内存在同一行直接返回，每行只能创建一个指针
		if (cursors.size() > 0) {
			// Asking twice for row 3 returns the stored row-3 cursor rather than the newly built
			// one.
			for (int i = cursors.size(); --i >= 0;) {
				MRowCursor ci = (MRowCursor) cursors.elementAt(i);
				if (ci.getToken() == -4105
						&& row == ci.getSheet().getRow()) {
					return ci;
				}
			}
		}
		// 当前页已没有行索引，直接返回
		if (row > this.sheet.getLastRow()) {
			return cursor;
		}
		cursors.addElement(cursor);
		return cursor;
	}

	public MRowCursor getCursor(int index) {

		if (cursors.size() == 0 || index >= cursors.size())
			return null;
		if (index < 0)
			return null;
		else
			return (MRowCursor) cursors.elementAt(index);
	}

	protected boolean removeCursorAt(int index) {

		if (index < 0 || index >= cursors.size())
			return false;
		return removeCursor((MRowCursor) cursors.elementAt(index));
	}

	protected boolean removeCursor(MRowCursor cursor) {

		if (cursors.removeElement(cursor)) {
			Vector v = sheet.getRowIndexes();
			if (v == null) {
				return true;
			}
			MRange rs = cursor.getSheet();
			// 遍历，删掉所有与rs范围内行相同的行索引
			for (int i = v.size(); --i >= 0;) {
				// Iterating from the end keeps the indexes still to visit valid after v.remove(i).
				// All entries equal to the cursor's row are removed.
				int rii = ((Integer) v.elementAt(i)).intValue();
				if (rs.getRow() == rii) {
					v.remove(i);
				}
			}
			return true;
		}
		return false;
	}

}
