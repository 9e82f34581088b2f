/*
 * Shows the entries of a CellPopup as a Swing list whose row height and font scale with the
 * popup's zoom. It takes the first element of each triple in items as a row's text and moves the
 * selection as the pointer moves. On mouse release it hands the chosen entry to the popup's data
 * source, to its handler or to insertValue. scheduleFocus defers a call to actionPerformed, which
 * selects the active cell's current value.
 */
package app.sheet.validation;

import app.model.sheet.SheetModel;

import app.ss.util.ValueUtil;

import emo.ebeans.EList;
import emo.ebeans.EListCellRenderer;
import emo.ebeans.UIConstants;

import java.awt.Cursor;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.Timer;

class PopupList extends JList implements ActionListener {

	private static final long serialVersionUID = 1L;

	int lastSelected = -1;
	Vector items;

	Cursor savedCursor;

	CellPopup popup;
	final CellPopup parentPopup;

	protected PopupList(CellPopup owner, CellPopup popup, Vector items) {
		super();
		this.parentPopup = owner;
		EList.setColor(this);
		this.popup = popup;

		setCellRenderer(new EListCellRenderer());

		float zoom = popup.zoom;

		setFixedCellHeight((int) (14 * zoom));
		setLocation(0, 20);
		// Turns on key, mouse and mouse-motion events (AWTEvent masks 8, 16 and 32), so the
		// overrides below receive them without listeners.
		enableEvents(8 | 16 | 32);
		setListData(items);

		setFont(ValueUtil.getFont(UIConstants.FONT_NAME, Font.PLAIN, (int) (12 * zoom)));
	}

	/**
	 * Always reports focus, whatever the real focus owner is.
	 */
	public boolean hasFocus() {
		return true;
	}

	/**
	 * The one-shot timer calls actionPerformed 50 ms later, after the immediate focus request.
	 */
	protected void scheduleFocus() {
		Timer t = new Timer(50, this);
		t.setRepeats(false);
		t.start();
		requestFocus();
	}

	@Override
	public void setListData(Vector listData) {
		if (listData == null)
			return;
		items = listData;
		int count = listData.size() / 3;
		Object[] data = new Object[count];
		for (int i = 0; i < count; i++) {
			Object o = listData.elementAt(i * 3);
			data[i] = "'".equals(o) ? "" : o;
		}
		super.setListData(data);
	}

	@Override
	public void processMouseEvent(MouseEvent e) {
		switch (e.getID()) {
		case MouseEvent.MOUSE_RELEASED:
			handleClick();
			break;
		case MouseEvent.MOUSE_ENTERED:
			setDefaultCursor();
			break;
		case MouseEvent.MOUSE_EXITED:
			restoreCursor();
			break;
		}
	}

	/**
	 * The popup is hidden before acting, and with no selection nothing else happens. With a
	 * handler, indices 0 to 8 go to updateSubtotal and higher ones only refresh the input bar.
	 */
	void handleClick() {
		lastSelected = getSelectedIndex();
		popup.show(false, false);
		if (lastSelected < 0) {
			return;
		}
		if (popup.dataSource == null) {
			if (popup.handler != null) {
				if (lastSelected <= 8) {
					popup.handler.updateSubtotal(popup.column, lastSelected);
				} else {
					popup.sheet.getMainControl().inputBar.refresh();
				}
			} else {
				popup.insertValue(items.elementAt(lastSelected * 3), items.elementAt(lastSelected * 3 + 1),
						items.elementAt(lastSelected * 3 + 2));
			}
		} else {
			popup.dataSource.paintCell(popup.sheet.getMainControl(), popup.getSheet(), getSelectedValue(), popup.row,
					popup.column, lastSelected, getModel().getSize());
		}
	}

	void setDefaultCursor() {
		if (savedCursor == null)
			savedCursor = getCursor();
		super.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}

	void restoreCursor() {
		super.setCursor(savedCursor);
	}

	@Override
	public void processMouseMotionEvent(MouseEvent e) {
		int id = e.getID();
		if (id == MouseEvent.MOUSE_MOVED || id == MouseEvent.MOUSE_DRAGGED) {
			updateHover(e);
		}
	}

	/**
	 * Maps the pointer to a row: y is clamped into the visible rect, divided by 14 times zoom, and
	 * capped at the last entry. At zoom 1, y = 30 gives row 2.
	 */
	void updateHover(MouseEvent e) {
		float zoom = popup.zoom;
		Rectangle vr = getVisibleRect();
		int y = e.getY();
		if (y < vr.y)
			y = vr.y;
		else if (y > vr.y + vr.height)
			y = vr.y + vr.height - (int) (14 * zoom);
		y = y / (int) (14 * zoom);
		int i;
		if (y < 0) {
			i = 0;
		} else {
			i = Math.min(y, popup.itemCount - 1);
		}
		setSelectedIndex(i);
	}

	/**
	 * Selects the row equal to the active cell's displayed value and scrolls so up to seven rows
	 * below it show; an empty cell changes nothing.
	 */
	public void actionPerformed(ActionEvent e) {
		SheetModel sm = popup.getSheet().getSheetModel();
		int row = sm.getActiveRow();
		int col = sm.getActiveColumn();
		Object obj = sm.getCellValue(row, col);
		if (ValueUtil.hasValue(obj)) {
			obj = ValueUtil.toDisplayValue(sm.getBook(), obj, sm.getCellStyle(row, col, 1048576));
			setSelectedValue(obj, true);
			ensureIndexIsVisible(getSelectedIndex() + 7);
		}
	}
}
