package app.formula;

import emo.doors.value.CellValue;
import app.sheet.calc.eval.value.NumberCell;
import app.sheet.formula.values.MatrixCell;
import app.sheet.calc.eval.value.RangeCell;
import app.sheet.formula.values.RangeRefOperand;
import app.sheet.formula.values.NumberLiteral;
import app.sheet.formula.values.NumberOperand;
import app.sheet.formula.values.CellRefOperand;

import app.ss.util.IntKeys;
import app.ss.util.EmbedSSUtil;
import app.ss.util.ValueUtil;
import app.ref.CellRef;
import app.style.CellStyle;
import app.model.sheet.SheetModel;
import app.view.model.WorkbookModel;

import emo.doors.DocumentModel;
import emo.doors.FontConstants;
import emo.doors.value.ErrorValue;
import emo.sheet.SheetTable;
import emo.sheet.eval.BooleanValue;
import emo.sheet.layout.CellArrayUtil;
import emo.sheet.layout.ValueUtils;
import emo.system.AppConstants;
import emo.system.AppContext;

import java.awt.Point;
import java.io.File;
import java.util.ArrayList;

public class FormulaFunctions {
	/**
	 * CallContext for the current call: every set* wrapper writes into it, and it creates the
	 * NumberCell, RangeCell, MatrixCell and BooleanValue objects the handlers return.
	 */
	private CallContext result;
	/**
	 * Helper that turns argument operands into plain values, text or numbers, counts the areas in
	 * a reference and finds sheet and book models.
	 */
	private Workbook evaluator;

	FormulaFunctions(CallContext callContext,Workbook helper) {
		result = callContext;
		evaluator = helper;
	}

	private void assignValue(ArrayList args) {
		CellValue value = (CellValue) args.get(0);
		short kind = value.getKind();
		// Kinds accepted by isChartKind are passed through as the error result, using the kind
		// itself as the code.
		if (ValueUtils.isChartKind(kind)) {
			this.setError(kind);
			return;
		}
		if (kind == 4) {
			NumberCell tmp = newNumberValue();
			CellRefOperand nValue = (CellRefOperand) value;
			tmp.reference = nValue.reference;
			tmp.sheetRef = nValue.sheetRef;
			value = tmp;
		} else if (kind == 18) {
			RangeCell tmp = newSheetValue();
			RangeRefOperand cValue = (RangeRefOperand) value;
			tmp.reference = cValue.reference;
			tmp.sheetRef = cValue.sheetRef;
			tmp.areaRef = cValue.areaRef;
			value = tmp;
		} else if (kind == 16) {
			MatrixCell matrix = (MatrixCell) value;
			int row = matrix.rowCount;
			short col = matrix.columnCount;
			MatrixCell tmp = newMatrix(row, col);
			for (int r = 0; r < row; ++r) {
				for (int c = 0; c < col; ++c) {
					// This local hides the field of the same name and holds one matrix element.
					Object result = matrix.get(r, c);
                    // One formula object anywhere in the matrix makes the whole result error 14,
                    // even if some cells were already copied.
                    if (ValueUtils.isFormulaObject(result)) {
						setError((short) 14);
						return;
					}
					if (result instanceof Number
							|| result instanceof ErrorValue) {
						tmp.set(r, c, result);

					} else if (result instanceof Boolean) {
						BooleanValue boo = newBooleanValue();
						boo.value = ((Boolean) result) ? 1 : 0;
						tmp.set(r, c, boo);
					} else {
						// Any element that is not a number, error or boolean, such as a string, is
						// stored as IntKeys.TEXT_PLACEHOLDER.
						tmp.set(r, c, IntKeys.TEXT_PLACEHOLDER);
					}

				}
			}
			setMatrix(tmp);
			return;
		}
		Object ret = this.evaluator.evaluate(value);
		double factor = 0.0;
		if (ret instanceof String) {
			factor = 0.0;
		} else {
			factor = this.toNumber(ret);
			if (Double.isNaN(factor)) {
				return;
			}

		}
		setNumber(factor);
	}

	/**
	 * Maps an error to its position number. Only error values qualify: a non-error argument that
	 * does not evaluate to an ErrorValue gives error 9. For example, code 13 gives 4.0 and an
	 * unlisted code gives 0.
	 */
	private void weekdayCode(ArrayList args) {
		CellValue value = (CellValue) args.get(0);
		double factor = 0.0;
		short kind = value.getKind();
		if (!ValueUtils.isChartKind(kind)) {
			Object ret = this.evaluator.evaluate(value);
			if (!(ret instanceof ErrorValue)) {
				setError((short) 9);
				return;
			}
			kind = (short) ((ErrorValue) ret).getCode();
		}
		// Code 14 is passed on as an error instead of being mapped to a number.
		if (kind == 14) {
			setError((short) 14);
			return;
		}
		// error code to its position number, 0 for any other code
		switch (kind) {
		case 10:
			factor = 1.0;
			break;
		case 8:
			factor = 2.0;
			break;
		case 7:
			factor = 3.0;
			break;
		case 13:
			factor = 4.0;
			break;
		case 11:
			factor = 5.0;
			break;
		case 12:
			factor = 6.0;
			break;
		case 9:
			factor = 7.0;
			break;
		}
		setNumber(factor);
	}

	/**
	 * The kind parameter is the function id. The result is true when the whole part of |value| is
	 * even, and it is inverted for id 724.
	 */
	private void checkParity(ArrayList args, short kind) {
		CellValue value = (CellValue) args.get(0);
		short vtype = value.getKind();
		if (ValueUtils.isChartKind(vtype)) {
            setError(vtype);
			return;
		}
		double d = 0.0;
		// Kinds 0 and 1 use the stored value directly. The sign is removed below for every kind.
		if (vtype == 0) {
			d = ((NumberLiteral) value).value;
		} else if (vtype == 1) {
			d = ((NumberOperand) value).value;
		} else if ((vtype == 6) || (vtype == 5)) {
			setError((short) 7);
			return;
		} else {
			Object ret = this.evaluator.evaluate(value);
			if (ret instanceof Boolean) {
				setError((short) 7);
				return;
			}
			d = this.toNumber(ret);
			if (Double.isNaN(d)) {
				return;
			}
			if (d < 0) {
				d = -d;
			}

		}
		d = Math.abs(d);
		// The 1e-10 nudge lets values just under a whole number count as that number. Example:
		// -3.5 becomes 3.5, floor(3.5000000001) is 3, which is odd, so flag is false: id 710 gives
		// false and id 724 gives true.
		boolean flag = Math.floor(d + 1e-10) % 2 == 0;
		
		setBoolean(flag ^ (kind == 724));

	}

	/**
	 * Kinds 3, 4 and 121 are always references. Kinds 17 and 18 count only when they hold at most
	 * one area, so a union of several areas gives false.
	 */
	private void isReference(ArrayList args) {
		CellValue v = (CellValue) args.get(0);
		short kind = v.getKind();
		switch (kind) {
		case 3:
		case 4:
		case 121:
			setBoolean(true);
			break;
		case 17:
		case 18:
			int count = evaluator.areaCount(v);
			if (count > 1) {
				setBoolean(false);
			} else {
				setBoolean(true);
			}
			break;
		default:
			setBoolean(false);
			break;
		}

	}

	/**
	 * Counts null or empty-string cells in a single-area range. More than one area, or a start
	 * cell that CellRef.from cannot resolve, gives error 7.
	 */
	private void countBlank(ArrayList args) {
		CellValue val = (CellValue) args.get(0);
		if (evaluator.areaCount(val) > 1) {
            setError((short) 7);
			return;
		}
		CellRef ref = CellRef.from(val, result.currentSheet());
		if (ref == null) {
            setError((short) 7);
			return;
		}
		int row = 0;
		int col = 0;
		int startRow = ref.row;
		int startCol = ref.column;
        int rowRange = ValueUtils.getSpanRows(val);
        int colRange = ValueUtils.getSpanColumns(val);
		int count = 0;
		
		SheetModel model = evaluator.currentModel();
		// Without a sheet model, the cursor visits every value of the range and counts only null
		// or "" values.
		if(model==null) {
			ValueRangeCursor cursor = evaluator.cursor;
			boolean isDate = false;
			boolean hasNext = cursor.begin(result.currentSheet(), val, false, isDate);
			while (hasNext) {
				Object o = cursor.getValue();
				if (o == null || (o instanceof String && "".equals(o))) {
					++count;
				}
				hasNext = cursor.next();
			}
			setNumber(count);
			return;
		}
		
		int maxRow = model.getRowCount();
		int maxCol = model.getColumnCount();
        // If the start cell lies past the model's row or column count, every cell in the range
        // counts as blank, e.g. 3 rows by 4 columns gives 12.
        if (maxRow < startRow + 1 || maxCol < startCol + 1) {
            setNumber(rowRange * colRange);
			return;
		}
		// Inclusive index of the last column in the range.
		int end = startCol + colRange - 1;
		for (row = 0; row < rowRange; ++row) {
			int rx = row + startRow;
			int rw0 = model.getRowLength(rx);
			// Only rows whose stored length reaches the start column are scanned. Shorter rows
			// count colRange blanks.
			if (rw0 >= startCol + 1) {
				int ex = end + 1;
				// cells past the row's stored length are blank
				if (ex > rw0) {
					// Example: startCol 2 and colRange 5 give ex 7. A row length of 4 adds 3
					// blanks for columns 4 to 6, then columns 2 and 3 are scanned.
					count += ex - rw0;
					ex = rw0;
				}
                for (col = startCol; col < ex; ++col) {
					Object o = model.getCellValue(rx, col);
					// A formula object in a scanned cell stops the count with error 14.
					if (ValueUtils.isFormulaObject(o)) {
                        this.setError((short) 14);
						return;
					}
					if (o == null || (o instanceof String && "".equals(o))) {
						++count;
					}
				}
				continue;
			}
			count += colRange;
		}
		setNumber(count);
	}

	/**
	 * Reads the first argument as text through textOf and compares it without regard to case
	 * against a fixed set of keys. A null text returns with no result, and an unknown key gives
	 * error 7.
	 */
	private void info(AppContext context, ArrayList args) {
		CellValue v = (CellValue) args.get(0);
		String text = this.countBlankText(v);
		if (text == null) {
			return;
		}
		if (text.equalsIgnoreCase("osversion")) {
			this.setText(System.getProperty("os.name") + " "
					+ System.getProperty("os.arch") + " "
					+ System.getProperty("os.version"));
		} else if (text.equalsIgnoreCase("system")) {
			this.setText(System.getProperty("os.name"));
		} else if (text.equalsIgnoreCase("directory")) {
			
			String self = this.evaluator.bookOf(context.getApplication()
					.getActiveDocument()).getPath();
			// Keeps the book path up to and including its last separator. A path with no separator
			// gives "".
			String path = self.substring(0, self.lastIndexOf(File.separator) + 1);
			this.setText(path);

		} else if (text.equalsIgnoreCase("origin")) {
			SheetModel model = this.evaluator.sheetOf(context.getApplication().getActiveDocument());
			Point origin = new Point();
			// In this Point, x holds the row and y holds the column.
			origin.x = model.getTopRow(model.getBook().getActiveViewIndex(), 0); 
			origin.y = model.getLeftColumn(model.getBook().getActiveViewIndex(), 0); 
			// Moves past hidden rows and columns, stopping at FontConstants.MAX_ROW or MAX_COLUMN.
			while(model.isRowHidden(origin.x) && origin.x < FontConstants.MAX_ROW) {
				origin.x++ ;
			}
			while(model.isColumnHidden(origin.y) && origin.y < FontConstants.MAX_COLUMN) {
				origin.y++ ;
			}
			if (EmbedSSUtil.useR1C1Style()) {
				// The 1-based row and column are formatted in R1C1 style or absolute A1 style,
				// each after a "$A:" prefix. Example: top row 0 with rows 0 and 1 hidden gives row
				// number 3.
				this.setText("$A:R" + (origin.x + 1) + "C" + (origin.y + 1));
			} else {
				this.setText("$A:$" + FormulaWriter.columnName(origin.y)
						+ "$" + (origin.x + 1));
			}
		} else if (text.equalsIgnoreCase("totmem_jvm")) {
			// JVM memory figures come from Runtime, in bytes, and the used amount is total minus
			// free.
			this.setNumber(Runtime.getRuntime().totalMemory());
		} else if (text.equalsIgnoreCase("memavail_jvm")) {
			this.setNumber(Runtime.getRuntime().freeMemory());
		} else if (text.equalsIgnoreCase("memused_jvm")) {
			this.setNumber(Runtime.getRuntime().totalMemory()
				- Runtime.getRuntime().freeMemory());
		} else if (text.equalsIgnoreCase("numfile")) {
			String self = this.evaluator.bookOf(context.getApplication()
					.getActiveDocument()).getPath();
			this.setNumber(context.getApplication().getBook(self).getFiles().getCount());
		} else if (text.equalsIgnoreCase("release")) {
			this.setText(AppConstants.getString(7));
		} else if (text.equalsIgnoreCase("recalc")) {
			// One of two fixed labels is chosen by whether the calculation mode is 1.
			this.setText(EmbedSSUtil.getCalcMode() != 1 ? "自动":"手动");
		} else {
            this.setError((short) 7);
		}
	}

	/**
	 * Kind 14 is returned as an error at once. Reference and matrix kinds 3, 4, 16, 17 and 18 are
	 * evaluated, a second time if the first result is itself a CellValue. The value then gets its
	 * own kind: number 1, string 109, true 6, false 5, null 118, error its own code, otherwise
	 * 117. The id's test runs on that kind; other operands are tested on their raw kind.
	 */
	private void testType(ArrayList args, int fid) {
		CellValue v = (CellValue) args.get(0);
		short kind = v.getKind();
		if (kind == 14) {
			setError(kind);
			return;
		}
		switch (kind) {
		case 3:
		case 4:
		case 16:
		case 17:
		case 18:
			Object o = this.evaluator.evaluate(v);
			if (o instanceof CellValue) {
				o = this.evaluator.evaluate((CellValue) o);
			}
			if (o instanceof Number) {
				kind = 1;
			} else if (o instanceof String) {
				kind = 109;
			} else if (o instanceof Boolean) {
				kind = ((Boolean) o).booleanValue() ? (short) 6
						: (short) 5;
			} else if (o == null) {
				kind = 118;
			} else if (o instanceof ErrorValue) {
				kind = (short) ((ErrorValue) o).getCode();
			} else {
				kind = 117;
			}
			break;
		}
		switch (fid) {
		case 715:
			// Example: a reference to an empty cell evaluates to null, so it gets kind 118 and
			// this test gives true.
			setBoolean(kind == 118);
			break;
		case 716:
			// This test is true for error kinds other than 9.
			setBoolean((kind != 9)
					&& ValueUtils.isChartKind(kind));
			break;
		case 717:
			setBoolean(ValueUtils.isChartKind(kind));
			break;
		case 718:
			setBoolean(kind == 6
					|| kind == 5);
			break;

		case 719:
			setBoolean(kind == 9);
			break;
		case 720:
			// True for anything except a string, including blanks and errors.
			setBoolean(kind != 109);
			break;
		case 721:
			setBoolean(kind == 1
					|| kind == 0);
			break;
		case 723:
			setBoolean(kind == 109);
			break;
		default:
			setBoolean(false);
			break;
		}
	}

	private void setValueError() {
		this.setError((short) 9);
	}

	/**
	 * Returns a numeric type code. Error kinds give 16 and matrices give 64. A resolved value
	 * gives 1 for null or a number, 2 for a string, 4 for a boolean, 16 for an error other than
	 * code 14, and 128 for anything else.
	 */
	private void cellFormatCode(ArrayList args) {
		CellValue value = (CellValue) args.get(0);
		short vt = value.getKind();
		if (vt == 14) {
			this.setError(vt);
			return;
		}
		if (ValueUtils.isChartKind(vt)) {
			this.setNumber(16);
			return;
		}
		// Set to 1 when there is a caller context.
		int calldept = this.result.callerContext() != null ? 1 : 0;
		// Inside a caller context, a reference that spans more than one cell is treated as a
		// matrix, so a 2x3 range gives 64. At the top level, the same range falls through to
		// valueOf.
		if ((vt == 4 || vt == 18)
				&& (calldept != 0)) {
            if (ValueUtils.getSpanRows(value) != 1
                    || ValueUtils.getSpanColumns(value) != 1) {
				vt = 16;
			}
		}
		if (vt == 16) {
			this.setNumber(64);
			return;

		}
		Object ret = this.evaluator.valueOf(value);
		short kind = 1;
		if (ret == null || ret instanceof Number) {
			kind = 1;
		} else if (ret instanceof String) {
			kind = 2;
		} else if (ret instanceof Boolean) {
			kind = 4;
		} else if (ret instanceof ErrorValue) {
			kind = (short) ((ErrorValue) ret).getCode();
			if (kind == 14) {
                this.setError(kind);
				return;
			}
			kind = 16;
		} else {
			kind = 128;
		}
		this.setNumber(kind);
	}

	/**
	 * Reports a property of a cell named by the first argument's text. By default the target is
	 * the active cell of the sheet shown by svi. An optional second argument chooses the target
	 * cell. An error-kind second argument is held in bError and returned only after the argument
	 * count check, before the key text is read.
	 */
	private void cellInfo(DocumentModel svi, ArrayList args) {
		CellValue v = (CellValue) args.get(0);
		SheetModel model = this.evaluator.sheetOf(svi);
		int row = model.getActiveRow();
		int col = model.getActiveColumn();
		WorkbookModel book = model.getBook();
		String path = book.getPath();
		String name = model.getName();

		short bError = -1;
        boolean needsCrossSheetInfo = true;
		if (args.size() == 2) {
			CellValue target = (CellValue) args.get(1);
			short kind = target.getKind();
			if (ValueUtils.isChartKind(kind)) {
                bError = kind;
			} else {
                CellRef ref = CellRef.from(target, model);
				if (ref == null) {
                    this.setError((short) 7);
					return;
				}
				row = ref.row;
				col = ref.column;
				kind = ref.getKind();
                // Ref kinds 3 and 4 stay on the current sheet. Other kinds are normalized and
                // resolved to their own book and sheet, and a missing book or sheet gives error 9.
                needsCrossSheetInfo = (kind == 3 || kind == 4);
				if (!needsCrossSheetInfo) {
					ref.normalize();
					book = (SheetTable) model.getBook().findBooks(ref.bookRef)[0];
					if (book == null) {
                        this.setError((short) 9);
						return;
					}
					path = book.getPath();
					model = book.getSheet(ref.getSheetIndex(svi.getView().getActiveSheetIndex())); 
					if (model == null) {
                        this.setError((short) 9);
						return;
					}
					name = model.getName();
				}
			}
		} else {
            CellRef ref = new CellRef(row, false, col, false);
		}
		if (bError != -1) {
			this.setError(bError);
			return;
		}

		String text = this.countBlankText(v);
		if (text == null) {
			return;
		}
		if (text.equalsIgnoreCase("address")) {
            String address = ValueUtil.toReferenceText(col, row, col, row, 0, 0, true, false);
			// A same-sheet target gives the plain address. Otherwise the address is prefixed with
			// "[file]sheet!", taking the file name after the last separator.
			if (needsCrossSheetInfo) {
				this.setText(address);
			} else {
				this.setText("[" + path.substring(path.lastIndexOf(File.separator) + 1) + "]"
						+ name + "!" + address);
			}
		} else if (text.equalsIgnoreCase("col")) {
			this.setNumber(col + 1);
		} else if (text.equalsIgnoreCase("color")) {
			Object obj = "";
			
			CellStyle cs = model.getStyle(row, col, 1048576 );
			if(cs != null && cs.hasNumberFormat) {				
				obj = cs.numberFormat;
			}
			// Gives 1 when the cell's number format contains "[red]" in any case. It gives 0 when
			// it does not, or when the cell has no number format.
			if (((String) obj).toLowerCase().indexOf("[red]") >= 0) {
				this.setNumber(1);
			} else {
				this.setNumber(0);

			}

		} else if (text.equalsIgnoreCase("contents")) {
			Object o = model.getCellValue(row, col);
			if (o instanceof ErrorValue) {
                this.setError((short) ((ErrorValue) o).getCode());
			} else if ((o instanceof Number)) {
				this.setNumber(((Number) o).doubleValue());
			} else if (o instanceof String) {
				this.setText((String) o);
			} else if (o instanceof Boolean) {
				this.setBoolean(((Boolean) o));
			} else if (o == null) {
				// An empty cell reports 0.
				this.setNumber(0);
			} else {
                this.setError((short) 7);
			}
		} else if (text.equalsIgnoreCase("filename")) {
			String sn = path.substring(path.lastIndexOf(File.separator) + 1);
			// A book with storage state 0 gives an empty file name. Otherwise the result is the
			// directory, the file name in brackets, and the sheet name.
			if(book.getDocument().getStorageState() == 0) {
				this.setText("");
			} else {
				this.setText(path
						.substring(0, path.lastIndexOf(File.separator) + 1)
						+ "[" + sn + "]" + name);
			}
		} else if (text.equalsIgnoreCase("format")) { 
			this.setText("G");
		} else if (text.equalsIgnoreCase("parentheses")) {
			this.setNumber(0);
		} else if (text.equalsIgnoreCase("prefix")) {
			String label = CellArrayUtil.cellTypeLabel(model, book.getStyleTable(), row, col);
			this.setText(label);
		} else if (text.equalsIgnoreCase("protect")) {
			this.setNumber(model.getCellAttributes(row, col).locked ? 1 : 0);
		} else if (text.equalsIgnoreCase("row")) {
			this.setNumber(row + 1);
		} else if (text.equalsIgnoreCase("type")) { 
			Object o = model.getCellValue(row, col);
			// Gives "b" for an empty cell, "l" for text, error 14 for a formula object and "v" for
			// anything else.
			if (o == null) {
				this.setText("b");
			} else if (o instanceof String) {
				this.setText("l");
            } else if (ValueUtils.isFormulaObject(o)) {
				this.setError((short) 14);
			} else {
				this.setText("v");
			}
		} else if (text.equalsIgnoreCase("width")) {
			this.setNumber(model.getColumnWidth(col));
		} else {
            this.setError((short) 7);
		}

	}

	/**
	 * Id 726 is handled before the argument check, so it gives error 9 even with no arguments.
	 * Every other id needs at least one argument, or it also gets error 9. Ids 710 and 724 share
	 * checkParity, which uses the id to choose inversion. Ids 715 to 721 and 723 share testType.
	 * An unlisted id sets nothing.
	 */
	void evaluate(AppContext context, short fid, ArrayList args) {
		if (fid == 726) {
			this.setValueError();
			return;
		}
		if (args.size() < 1) {
			this.setError((short) 9);
			return;
		}

		switch (fid) {
		case 710:
		case 724:
			this.checkParity(args, fid);
			break;
		case 711:
			this.cellInfo(context.getApplication().getActiveDocument(), args);
			break;
		case 712:
			this.countBlank(args);
			break;
		case 713:
			this.weekdayCode(args);
			break;
		case 714:
			this.info(context,args);
			break;
		case 715:
		case 716:
		case 717:
		case 718:
		case 719:
		case 720:
		case 721:
		case 723:
			this.testType(args, fid);
			break;
		case 722:
			this.isReference(args);
			break;
		case 725:
			this.assignValue(args);
			break;
		case 727:
			this.cellFormatCode(args);
			break;
		default:
			break;

		}

	}

	/**
	 * These small wrappers pass value creation and result writes to the CallContext and number
	 * conversion to the Workbook helper.
	 */
	private BooleanValue newBooleanValue() {
		return this.result.newBoolean();
	}

	private double toNumber(Object o) {
		return this.evaluator.toDouble(o);
	}

	/**
	 * Despite its name, this only returns the argument's text through textOf; info and cellInfo
	 * use it to read their key.
	 */
	private String countBlankText(CellValue v) {
		return this.evaluator.textOf(v);
	}

	private NumberCell newNumberValue() {
		return result.newNumberCell();
	}

	private RangeCell newSheetValue() {
		return result.newRangeCell();
	}

	private MatrixCell newMatrix(int row, int col) {
		return result.newMatrix(row, col);
	}

	private void setNumber(double d) {
		this.result.setNumber(d);
	}

	private void setText(String d) {
		this.result.setText(d);
	}

	private void setBoolean(boolean b) {
		this.result.setBoolean(b);
	}

	private void setError(short e) {
		this.result.setError(e);
	}

	private void setMatrix(CellValue value) {
		this.result.setValue(value);
	}

}
