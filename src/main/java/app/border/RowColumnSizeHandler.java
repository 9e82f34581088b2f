/*
 * Drives the size dialogs for row height, column width and the two standard sizes on the active
 * sheet, and applies automatic fitting to the selected ranges. Each show method fills the shared
 * DialogData with a dialog kind (3 row height, 4 column width, 5 standard row, 6 standard column)
 * and the current size in the display unit, rounded to two decimals. It then opens a SizeDialog
 * with this handler as its callback. applyDialogValue checks the entered value, converts it back
 * to a stored size and writes it to the workbook captured at construction. The DialogData exists
 * only when the handler is constructed with doInitDlg true, so the show methods need that.
 */
package app.border;

import app.ss.util.Geometry;
import app.common.number.NumberParser;
import app.dialog.DialogData;
import app.dialog.DialogHandler;
import app.model.sheet.Workbook;
import app.sheet.formula.FormulaEvaluator;

import emo.doors.DocumentModel;
import emo.ss.dialog.format.SizeDialog;
import emo.system.AppContext;
import emo.system.MessageBox;

import java.awt.Frame;
import java.text.DecimalFormat;
import java.util.Vector;

public class RowColumnSizeHandler implements DialogHandler {

	private AppContext app;
	private DialogData dlg;
	private Workbook b;
	private DecimalFormat decimalFormat = new DecimalFormat("0.00");

	/**
	 * Set only by showRowHeightDialog. If the user leaves the two-decimal text as shown,
	 * applyDialogValue writes back this exact stored height instead of a value rounded through the
	 * unit conversion.
	 */
	private int rowHeight;
	private String prevOpText;

	public RowColumnSizeHandler(AppContext app, boolean doInitDlg) {
		if (doInitDlg) {
			dlg = new DialogData(2, 0, 4);
			dlg.setValue(770, Geometry.getUnitName(app));
		}
		this.app = app;
		DocumentModel mainModel = app.getDocuments().getActive();
		b = mainModel.getWorkbook();
	}

	public void showRowHeightDialog(Frame f) {

		dlg.setInt(257, 82);
		dlg.setValue(768, "行高");
		dlg.setValue(769, "行高(R):");

		// A negative converted size leaves the input field empty.
		if (Geometry.toUnit(app, Geometry.fromStoredSize(b.getActiveSheet().getRowHeight())) < 0) {
			dlg.setValue(771, null);
		} else {
			rowHeight = b.getActiveSheet().getRowHeight();
			prevOpText = decimalFormat.format(Geometry.toUnit(app, Geometry.fromStoredSize(rowHeight)));
			dlg.setValue(771, prevOpText);
		}
		dlg.setInt(256, 3);
		SizeDialog f_rowHeight = new SizeDialog(f, dlg, this);
		f_rowHeight.setVisible(true);
	}

	// The sheet's standard sizes are in pixels; the dialogs read stored sizes (15 twips to a pixel).
	public void showStandardRowHeightDialog(Frame f) {
		dlg.setInt(257, 83);
		dlg.setValue(768, "标准行高");
		dlg.setValue(769, "标准行高(S):");

		dlg.setValue(771, decimalFormat.format(Geometry.toUnit(app, Geometry.fromStoredSize(b.getActiveSheet().getDefaultRowHeight() * 15))));
		dlg.setInt(256, 5);
		SizeDialog f_standardRowHeight = new SizeDialog(f, dlg, this);
		f_standardRowHeight.setVisible(true);
	}

	public void showColumnWidthDialog(Frame f) {
		dlg.setInt(257, 67);
		dlg.setValue(768, "列宽");
		dlg.setValue(769, "列宽(C):");

		// As with row height, a negative converted width leaves the field empty.
		if (Geometry.toUnit(app, Geometry.fromStoredSize(b.getActiveSheet().getColumnWidth())) < 0) {
			dlg.setValue(771, null);
		} else {
			dlg.setValue(771, decimalFormat.format(Geometry.toUnit(app, Geometry.fromStoredSize(b.getActiveSheet().getColumnWidth()))));
		}
		dlg.setInt(256, 4);
		SizeDialog f_columnWidth = new SizeDialog(f, dlg, this);
		f_columnWidth.setVisible(true);
	}

	public void showStandardColumnWidthDialog(Frame f) {
		dlg.setInt(257, 83);
		dlg.setValue(768, "标准列宽");
		dlg.setValue(769, "标准列宽(S):");

		dlg.setValue(771, decimalFormat.format(Geometry.toUnit(app, Geometry.fromStoredSize(b.getActiveSheet().getDefaultColumnWidth() * 15))));
		dlg.setInt(256, 6);
		SizeDialog f_standardColumnWidth = new SizeDialog(f, dlg, this);
		f_standardColumnWidth.setVisible(true);
	}

	/**
	 * Fits the rows or the columns of the active sheet's selected ranges, and does nothing when
	 * there is no selection.
	 */
	public void applyAutoFit(boolean isAutoHeight) {
		Vector ranges = b.getActiveSheet().getSelectedRanges();
		if (ranges == null) {
			return;
		}

		if (isAutoHeight) {
			b.fitRowHeights(ranges);
		} else {
			b.fitColumnWidths(ranges);
		}
	}

	/**
	 * The entered value must arrive as a Float. Row kinds are capped at the unit conversion of 409
	 * and column kinds at that of 1530, each formatted to two decimals and parsed back. A negative
	 * or over-limit value shows the limit with its unit and returns null.
	 */
	public DialogData applyDialogValue(DialogData dialog, int id, int selection) {
		float u_height = (Float) (dialog.getValue(771));
		if (id == 0x3 || id == 0x5) {
			String maxHeightStr = decimalFormat.format(Geometry.toUnit(app, 409.0F));
			Double maxHeight = NumberParser.parse(maxHeightStr);
			if (u_height < 0 || !(maxHeight instanceof Number)
					|| u_height > ((Number) maxHeight).floatValue()) {
				MessageBox.showFormattedMessage("w10264", maxHeightStr.concat(Geometry.getUnitName(app)), "");
				return null;
			}
		}
		if (id == 0x4 || id == 0x6) {
			String maxHeightStr = decimalFormat.format(Geometry.toUnit(app, 1530.0F));
			Double maxHeight = FormulaEvaluator
					.evaluateNumber(b.getDocument().getApp(), maxHeightStr);
			if (u_height < 0 || !(maxHeight instanceof Number)
					|| u_height > ((Number) maxHeight).floatValue()) {
				MessageBox.showFormattedMessage("w10265", maxHeightStr.concat(Geometry.getUnitName(app)), "");
				return null;
			}
		}

		// reuse the stored height when the displayed value was not changed
		int value;
		// The comparison uses the two-decimal text. Example: if the dialog showed 12.75 and the
		// user entered 12.75 again, the stored rowHeight is reused unchanged.
		String val = decimalFormat.format(u_height);
		if (val.equals(prevOpText)) {
			value = rowHeight;
		} else {
			value = Geometry.toStoredSize(Geometry.fromUnit(app, u_height));
		}

		switch (id) {
		case 0x3: // row height
			b.setRowHeight(value);
			break;
		case 0x4: // column width
			b.setColumnWidth(value);
			break;
		case 0x5: // standard row height
			b.setStandardRowHeight(value);
			break;
		case 0x6: // standard column width
			b.setStandardColumnWidth(value);
			break;
		default:
			break;
		}
		return dialog;
	}

	@Override
	public boolean isModified() {
		return false;
	}

}
