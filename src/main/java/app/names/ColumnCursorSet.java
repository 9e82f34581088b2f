/*
 * Keeps at most one registered column cursor per column and ties each cursor's life to the sheet's
 * list of column indexes. The constructor turns stored column indexes into cursors through
 * createCursor. Removing a cursor, directly or when it is given a range, also deletes its column
 * from that index list.
 */
package app.names;

import app.model.sheet.SheetModel;
import emo.doors.CellRange;
import emo.interfaces.ss.ma.MRange;

import java.util.Vector;

public class ColumnCursorSet implements emo.interfaces.ss.ma.MColumnCursors {
	private SheetModel sheet;
	private Vector cursors = new Vector();

	public int getCount() {

		return cursors.size();
	}

	public ColumnCursorSet(WorksheetWrapper w) {
		sheet = w.model;
		if (!sheet.hasRowCursors()) {
			sheet.setRowCursorsEnabled(true);
		}

		Vector cols = sheet.getColumnIndexes();
		if (cols == null || cols.size() == 0) {
			return;
		}
		int len = cols.size();
		int last = sheet.getLastColumn();
		// Stops at the first index past getLastColumn, so any later entries in the vector get no
		// cursor, even smaller ones.
		for (int i = 0; i < len; i++) {
			int col = ((Integer) cols.elementAt(i)).intValue();
			if (col > last)
				break;
			Vector range = new Vector();
			range.add(new CellRange(col, 0, col, 0));
			createCursor(new SheetBinding(w, range));
		}

	}

	public emo.interfaces.ss.ma.MColumnCursor createCursor(MRange sheet) {
		emo.interfaces.ss.ma.MColumnCursor cursor = new ColumnCursor(sheet, this);
		// The token is set before any check, so even cursors that are never registered carry
		// -4105. The duplicate search below matches only cursors holding this token.
		cursor.setToken(-4105);
		if (sheet == null)
			return cursor;
		int col = sheet.getColumn();
		// A null range, or a column outside 0 to 1048574, gets a fresh cursor that is never added,
		// so removeCursor on it returns false.
		if (col < 0 || col >= 1048575) {
			return cursor;
		}
		// 范围内存在同一列直接返回，每列只能创建一个指针
		if (cursors.size() > 0) {
			// A second request for column 5 returns the cursor already stored for column 5 and
			// drops the new one.
			for (int i = cursors.size(); --i >= 0;) {
				emo.interfaces.ss.ma.MColumnCursor ci = (emo.interfaces.ss.ma.MColumnCursor) cursors
						.elementAt(i);
				if (ci.getToken() == -4105
						&& col == ci.getSheet().getColumn()) {
					return ci;
				}
			}
		}
		// 当前页已没有列索引，直接返回
		if (col > this.sheet.getLastColumn()) {
			return cursor;
		}
		cursors.addElement(cursor);
		return cursor;
	}

	public emo.interfaces.ss.ma.MColumnCursor getCursor(int index) {
		if (cursors.size() == 0 || index >= cursors.size())
			return null;
		if (index < 0)
			return null;
		else
			return (emo.interfaces.ss.ma.MColumnCursor) cursors.elementAt(index);
	}

	protected boolean removeCursorAt(int index) {

		if (index < 0 || index >= cursors.size())
			return false;
		return removeCursor((emo.interfaces.ss.ma.MColumnCursor) cursors
				.elementAt(index));
	}

	protected boolean removeCursor(emo.interfaces.ss.ma.MColumnCursor cursor) {

		if (cursors.removeElement(cursor)) {
			Vector v = sheet.getColumnIndexes();
			if (v == null) {
				return true;
			}
			MRange cs = cursor.getSheet();
			// 遍历，删掉所有与cs范围内列相同的列索引
			for (int i = v.size(); --i >= 0;) {
				// Walking backward lets v.remove(i) run without skipping the element that shifts
				// into slot i, so every entry equal to the column is removed.
				int rii = ((Integer) v.elementAt(i)).intValue();
				if (cs.getColumn() == rii) {
					v.remove(i);
				}
			}
			return true;
		}
		return false;
	}

}
