/*
 * A modal dialog that reads a lower bound, an upper bound and a decimal count, then calls
 * RandomFill.fillRange with the workbook. The decimal spinner starts at defaultDecimals. That
 * value comes from the number formats of the single selected sheet's ranges, then from the current
 * cell style, and otherwise is 2. On OK, actionPerformed validates both fields, closes the dialog,
 * normalizes the bounds and fills.
 */
package app.formula2;

import app.style.CellStyle;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.autofill.RandomFill;

import emo.doors.CellRange;
import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ESpinner;
import emo.ebeans.ETextField;
import emo.system.MessageBox;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

/**
 * 填充随机数对话框。
 *
 */
public class RandomFillDialog extends EDialog implements ActionListener {

	private Workbook book;

	private ETextField fromField;

	private ETextField toField;

	private ESpinner decimalSpinner;

	/*
	 * (non-Javadoc)
	 *
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		double from = Double.MAX_VALUE;
		double to = Double.MAX_VALUE;
		String preText = fromField.getText();
		String aftText = toField.getText();
		// A bound is rejected if getValue gives NaN or the text contains an ASCII or full-width
		// comma, '、' or '。'. In that case a message is shown and focus goes back to that field.
		if (!Double.isNaN(from = fromField.getValue(null, -1))
				&& preText.indexOf(',') == -1//判断是否出现过","
				&& preText.indexOf('，') == -1//判断是否出现过","全角符号
				&& preText.indexOf('、') == -1
				&& preText.indexOf('。') == -1) {
			if (!Double.isNaN(to = toField.getValue(null, -1))
					&& aftText.indexOf(',') == -1
					&& aftText.indexOf('，') == -1
					&& aftText.indexOf('、') == -1
					&& aftText.indexOf('。') == -1) {
				this.close();
			}else{
				MessageBox.showMessage("w10061");
				toField.requestFocus();
				return ;
			}
		} else {
			MessageBox.showMessage("w10061");
			fromField.requestFocus();
			return ;
		}

		// An infinite upper bound becomes 0. An upper bound still equal to Double.MAX_VALUE
		// becomes 1 if from also equals it, and 0 otherwise. A lower bound of MAX_VALUE or
		// infinity then becomes 0, so two MAX_VALUE inputs give the range 0 to 1.
		if (to != Double.MAX_VALUE) {
			if (Double.isInfinite(to))
				to = 0.0;
		} else if (from == to) {
			to = 0.0 + 1;
		}
		else{
			to = 0.0;
		}

		if (from == Double.MAX_VALUE) {
			from = 0.0;
		} else if (Double.isInfinite(from)) {
			from = 0.0;
		}

		RandomFill.fillRange(book, from, to,
				(int) decimalSpinner.getValue());
	}

	public RandomFillDialog(Frame f, Workbook book) {
		super(f, true);
		this.book = book;
		setTitle("\u586B\u5145\u968F\u673A\u6570");
		int textFieldWidth = 80;
		int btnTop = 78;
		fromField = new ETextField("0", textFieldWidth);
		ELabel label;
		fromField.added(panel, 0, 0, label = new ELabel("\u4ECE(F):", 'F'),
				75, this);
		toField = new ETextField("1", textFieldWidth);
		ELabel toLabel;
		toField.added(panel, 0, 25, toLabel = new ELabel(
				"\u81F3(T):", 'T'), 75, this);
		// The spinner starts at defaultDecimals and is given the limits 0 and 30.
		decimalSpinner = new ESpinner(defaultDecimals(), 1, 40);
		decimalSpinner.setLimit(0, 30, true, false, 0);
		decimalSpinner.enableCheck();
		decimalSpinner.added(panel, 0, 50,
				new ELabel("\u5C0F\u6570\u4F4D(D):", 'D'), 115, this);
		ok = new EButton("\u786E\u5B9A", panel, 0, btnTop, this);
		ok.addActionListener(this);
		cancel = new EButton("\u53D6\u6D88", panel, 81, btnTop,
				this);
		initResult = init(initResult, 155, 100);
		show();
	}

	/**
	 * 返回默认的小数位数
	 * 如果所选区域的小数位数一致，使用该小数位数，否则取当前单元格格式的小数位数，默认是2
	 */
	private int defaultDecimals() {
		int defDeci = 2;
		// With no selected sheets, or more than one, the default of 2 is used; only a single
		// selected sheet is inspected.
		int[] si = book.getSelectedSheetIndexes();
		if (si == null) {
			return defDeci;
		}
		int len = si.length;
		if (len > 1) {
			return defDeci;
		}
		if (len == 1) {
			SheetModel sm = book.getSheetAt(si[0]);
			Vector ranges = sm.getSelectedRanges();
			int currentDecimals = -1;
			boolean isUniform = false;
			boolean first = true;
			len = ranges.size();
			// The ranges are walked from last to first. The first one must give a count other than
			// -1, and that count becomes currentDecimals. Each later range must match it, or the
			// walk stops with isUniform false. With no ranges, isUniform stays false.
			while (len-- > 0) {
				if (first) {
					// 第一个区域
					if (currentDecimals != uniformDecimals(sm,
							(CellRange) ranges.get(len))) {
						first = false;
						isUniform = true;
						currentDecimals = uniformDecimals(sm,
								(CellRange) ranges.get(len));
						continue;
					}
					isUniform = false;
				} else {
					if (currentDecimals == uniformDecimals(sm,
							(CellRange) ranges.get(len))) {
						isUniform = true;
						continue;
					}
					isUniform = false;
				}
				break;
			}
			if (isUniform) {
				// 所选区域的小数位数相同
				return currentDecimals;
			} else {
				// 获取当前格子的格式
				CellStyle cs = book.getStyleTable().getStyle(sm.getCurrentStyleId());
				if (cs == null) {
					cs = book.getDefaultStyle();
				}
				if (cs != null) {
					int formatType = cs.formatType;
					String presentFormat = cs.formatPattern;
					// Format types 4, 5, 9 and 10 keep the default of 2.
					if ((formatType == 4
							|| formatType == 5)
							|| (formatType == 9 || formatType == 10)) {
						// 这些格式类型保持默认设置
						return defDeci;
					}
					if (presentFormat == null || (presentFormat != null && presentFormat.length() == 0))
						return defDeci;
					// Otherwise the count comes from the style's pattern; for example "0.000"
					// gives 3.
					return countDecimalPlaces(new StringBuffer(presentFormat));
				} else {
					return defDeci;
				}
			}
		}
		return defDeci;
	}

	/**
	 * Returns the decimal count shared by every cell of the inclusive range. It returns -1 if any
	 * cell has no style or a formatType other than 1, if any pattern is not the same object (==)
	 * as the first cell's, or if the first pattern is null.
	 */
	private int uniformDecimals(SheetModel sm, CellRange range) {
		int startRow = range.getStartRow();
		int startCol = range.getStartColumn();
		int rows = range.getEndRow();
		int cols = range.getEndColumn();
		int startCol1 = startCol;
		CellStyle firstCS = sm.getCellStyle(startRow, startCol);
		if(firstCS == null) return -1;
		while (rows - startRow >= 0) {
			while (cols - startCol >= 0) {
				CellStyle cs = sm.getCellStyle(startRow,
						startCol++);
				if (cs == null || cs.formatType != 1) {
					return -1;
				}
				if (firstCS.formatPattern != null) {
					if (cs.formatPattern == firstCS.formatPattern) {
						continue;
					}
					return -1;
				} else {
					return -1;
				}
			}
			startCol = startCol1;
			startRow++;
		}
		return countDecimalPlaces(new StringBuffer(firstCS.formatPattern));
	}

	/**
	 * Counts the run of '0', '#' and '?' straight after the first '.'; for example "#,##0.0#%"
	 * gives 2, and a pattern with no '.' gives 0.
	 */
	private int countDecimalPlaces(StringBuffer buffer) {
		int sharpCount = 0;
		int inc = buffer.indexOf(".");
		if (inc == -1) {
			return 0;
		}
		int len = buffer.length();
		inc++;
		while (inc < len) {
			char c = buffer.charAt(inc);
			if (c == '0' || c == '#' || c == '?') {
				sharpCount++;
				inc++;
			} else {
				break;
			}
		}
		return sharpCount;
	}

	/**
	 * Static, so each init call receives the value left by the previous dialog.
	 */
	private static int initResult;
}
