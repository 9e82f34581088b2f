package app.names;

import emo.interfaces.ss.ma.MRange;

/**
 * Column cursor owned by a ColumnCursorSet. setRange stores the bounds and then has the owner
 * remove this cursor from its list.
 */
public class ColumnCursor implements emo.interfaces.ss.ma.MColumnCursor {
	private ColumnCursorSet owner;
	private MRange sheet;
	private long end;
	private long start;
	private long token;

	public ColumnCursor(MRange sheet, ColumnCursorSet owner) {
		this.sheet = sheet;
		this.owner = owner;
	}

	@Override
	public long getPriority() {
		return 1;
	}

	@Override
	public MRange getSheet() {
		return sheet;
	}

	@Override
	public void removeFromSet() {
		owner.removeCursor(this);
	}

	@Override
	public void setRange(long start, long end) {
		this.start = start;
		this.end = end;
		owner.removeCursor(this);
	}

	@Override
	public void setSheet(MRange sheet) {
		this.sheet = sheet;
	}

	@Override
	public void setToken(long token) {
		this.token = token;
	}

	@Override
	public long getToken() {
		return this.token;
	}
}
