package app.names;

import emo.interfaces.ss.ma.MRange;
import emo.interfaces.ss.ma.MRowCursor;

/**
 * Row cursor owned by a RowCursorSet. setRange stores the bounds and then has the owner remove this
 * cursor from its list.
 */
public class RowCursor implements MRowCursor {
	private RowCursorSet owner;
	private MRange sheet;
	private long end;
	private long start;
	private long token;

	public RowCursor(MRange sheet, RowCursorSet owner) {
		this.sheet = sheet;
		this.owner = owner;
	}

	public long getPriority() {
		return 1;
	}

	public MRange getSheet() {
		return sheet;
	}

	public void removeFromSet() {
		owner.removeCursor(this);
	}

	public void setRange(long start, long end) {
		this.start = start;
		this.end = end;
		owner.removeCursor(this);
	}

	public void setSheet(MRange sheet) {
		this.sheet = sheet;
	}

	public void setToken(long token) {
		this.token = token;
	}

	public long getToken() {
		return this.token;
	}
}
