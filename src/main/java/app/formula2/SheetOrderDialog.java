/*
 * A modal dialog that lists the workbook's visible sheets, lets the user move one up or down, and
 * picks one to activate. The list starts on the active sheet, and valueChanged keeps the up and
 * down buttons in step with the selected row. Each move calls RangeOps.moveCell and rebuilds the
 * list from the book. OK closes the dialog and selects the chosen sheet alone.
 */
package app.formula2;

import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;

import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EList;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 *    Purpose: \u6D3B\u52A8\u5DE5\u4F5C\u8868\u5BF9\u8BDD\u6846
 */
public class SheetOrderDialog extends EDialog implements ActionListener,
		ListSelectionListener {
	private Workbook book;
	private EList list;
	private ELabel label;
	private EButton upButton;
	private EButton downButton;
	/**
	 * List rows skip hidden sheets, so they don't match sheet indexes, and lookups therefore go by
	 * name.
	 */
	private String[] sheetNames;

	public SheetOrderDialog(Frame f, Workbook book) {
		super(f, true);
		this.setTitle("\u6D3B\u52A8\u5DE5\u4F5C\u8868");
		this.book = book;
		int offset = 6;
		if(book != null) sheetNames = shownNames(book);
		label = new ELabel("\u5DE5\u4F5C\u8868\u5217\u8868(A):", 'A');
		list = new EList(sheetNames, 175, 148, true);
		list.needHorScroll();
		list.added(this.panel, 0, 0, label, -1, this);
		list.addListSelectionListener(this);
		int bx = list.getBounds().x + 175 + offset, by = 20 + list.getBounds().y + 148 - 44 - 7;
		upButton = new EButton("\u4E0A\u79FB(U)", 'U', panel, bx, list.getBounds().y + 20, this);
		upButton.addActionListener(this);
		downButton = new EButton("\u4E0B\u79FB(D)", 'D', panel, bx, upButton.getBounds().y + 22 + 7, this);
		downButton.addActionListener(this);
		ok = new EButton("\u786E\u5B9A", this.panel, bx, by,
				this);
		ok.addActionListener(this);
		cancel = new EButton("\u53D6\u6D88", panel, bx, ok.getBounds().y + 22
				+ 7, this);
		initResult = this.init(initResult, 255, 168);
		// The active sheet's row is preselected; if its name is not in the list, row 0 is
		// selected.
		int index = 0;
		int size = list.getModel().getSize();
		if (size > 0) {
			String activeSheetName = book.getActiveSheet().getName();
			for (int i = 0; i < size; i++) {
				Object sheetName = list.getModel().getElementAt(i);
				if (activeSheetName.equals(sheetName)) {
					index = i;
					break;
				}
			}
			list.setSelectedIndex(index);
			list.ensureIndexIsVisible(index);
			// Sets the buttons for the preselected row.
			valueChanged(null);
		}
		this.show();
	}

	/**
	 * \u6839\u636E\u9009\u4E2D\u9879\u8BBE\u7F6E\u4E0A\u79FB\u3001\u4E0B\u79FB\u6309\u94AE\u662F\u5426\u53EF\u7528
	 */
	public void valueChanged(ListSelectionEvent e) {
		// A single sheet or no selection (-1) disables both buttons, the first row disables up,
		// and the last row disables down.
		upButton.setEnabled(true);
		downButton.setEnabled(true);
		int size = list.getModel().getSize();
		if (size == 1 || list.getSelectedIndex() < 0) {
			upButton.setEnabled(false);
			downButton.setEnabled(false);
		} else if (list.getSelectedIndex() == 0) {
			upButton.setEnabled(false);
		} else if (list.getSelectedIndex() == size - 1) {
			downButton.setEnabled(false);
		}
	}

	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source == ok) {
			// read before close(), whose extraAction drops the list and the book
			Workbook book = this.book;
			SheetModel sm = book.getSheetByName((String)list.getSelectedValue());
			this.close();
			// The index is taken from the book, not from the list row.
			int index = book.getSheetIndex(sm);
			book.selectSheets(new int[]{index}, 1048576L);
        } else if (source == upButton) {
			// The other sheet comes from the row above, clamped at row 0, and that row is selected
			// once the list is rebuilt.
			int index = list.getSelectedIndex();
			String name1 = list.getModel().getElementAt(index).toString();
			SheetModel sm1 = book.getSheetByName(name1);
			index -= 1;
			if (index < 0) {
				index = 0;
			}
			String name2 = list.getModel().getElementAt(index).toString();
			SheetModel sm2 = book.getSheetByName(name2);
			emo.sheet.RangeOps.moveCell(book, sm1, book,
					sm2, false);
			// The list is refilled from the book so it shows the new order.
			list.removeAll();
			list.setListData(shownNames(book));
			if(list.getModel().getSize() > 0){
				list.setSelectedIndex(index);
				list.ensureIndexIsVisible(index);
			}
        } else if (source == downButton) {
			// The other sheet is two rows down, and the selection moves one row down. With rows A,
			// B, C and A selected, name2 is C and row 1 gets selected. With B selected there is no
			// row two below, so name2 stays null and the last row is selected.
			int index = list.getSelectedIndex();
			int size = list.getModel().getSize();
			String name1 = list.getModel().getElementAt(index).toString();
			SheetModel sm1 = book.getSheetByName(name1);
			String name2 = null;
			index += 1;
			if (index + 1 < size) {
				name2 = list.getModel().getElementAt(index + 1).toString();
			} else {
				index = size - 1;
			}
			SheetModel sm2 = book.getSheetByName(name2);
			emo.sheet.RangeOps.moveCell(book, sm1, book,
					sm2, false);
			list.removeAll();
			list.setListData(shownNames(book));
			if(list.getModel().getSize() > 0){
				list.setSelectedIndex(index);
				list.ensureIndexIsVisible(index);
			}
		}
	}

	/**
	 * The names of the book's sheets that the tabs show (a hidden sheet is not listed).
	 */
	private static String[] shownNames(Workbook book) {
		java.util.List<String> names = new java.util.ArrayList<String>();
		for (String name : book.getSheetNames()) {
			if (!book.getSheetByName(name).isHidden()) {
				names.add(name);
			}
		}
		return names.toArray(new String[0]);
	}

	protected void extraAction() {
		sheetNames = null;
		label = null;
		list = null;
		book = null;
	}

	/**
	 * Static, so init receives the value stored by the previous dialog.
	 */
	private static int initResult;
}
