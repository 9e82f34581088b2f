/*
 * Turns typed cell text and formulas into values, compiled Formula objects, reference lists and
 * highlight ranges for a sheet. Most public static entry points find the evaluator for the sheet's
 * AppContext through EditorContextAccess and call a private instance method on it. Those methods
 * set the instance's mode fields: showErrors, collectRefs, and the modes of TokenState and
 * CellEvaluator. They then run text through RefParser to get a token list, hand that list to
 * TokenState to compile, and reset TokenState. evaluateToken uses the first character to decide
 * whether text is literal text, a number, an error value or a formula, and records the style of
 * the last parsed value in lastResult.
 */
package app.sheet.formula;

import app.formula.FormulaRefUtil;
import app.formula.FormulaWriter;
import app.formula.ui.FormulaBar;
import app.input.SheetView;
import app.sheet.text.edit.TextCursor;
import app.sheet.pivot.layout.CellStyleFactory;
import app.ref.CellRef;
import app.style.CellStyle;
import app.model.sheet.Formula;
import app.model.sheet.SheetModel;
import app.ss.util.CellRefParser;
import app.ss.util.IntKeys;
import app.ss.util.parse.FormulaException;
import app.util.locale.ListSeparator;
import app.ss.util.token.Token;
import app.text.view.DocumentView;
import emo.doors.value.CellValue;
import emo.sheet.layout.EditorContextAccess;
import emo.sheet.layout.ValueUtils;
import emo.system.AppContext;
import emo.system.ErrorLog;
import emo.system.MessageBox;
import xlsx.pivot.PivotContext;

import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Vector;

/**
 * The parser, the token state and the mode fields are shared by every call routed to an instance,
 * so a setting made by one method stays in force until another method changes it.
 */
public final class FormulaEvaluator{
	
	/**
	 * Set to the most recently constructed evaluator; evaluateToRangesInternal reaches its parser
	 * through this field.
	 */
	public static FormulaEvaluator instance;
	/**
	 * When true, a FormulaException in evaluateToken is reported and then rethrown or returned,
	 * unless the document is still loading; when false it is swallowed and the input text is
	 * returned.
	 */
	private boolean showErrors;
	/**
	 * When true, evaluateToken copies the style reported by the number parser, the name parser or
	 * the token state into lastResult.
	 */
	private boolean collectRefs;
	private RefParser refParser;
	private CellEvaluator cellEvaluator;
	private NameEvaluator nameEvaluator;
	private TokenState tokenState;
	/**
	 * Style of the value last parsed by evaluateToken, cleared to null at the start of each
	 * non-empty evaluation and read back through getResultCache.
	 */
	private CellStyle lastResult;

	/**
	 * Builds the parsing helpers and registers this object as the static instance, replacing any
	 * earlier one.
	 */
	public FormulaEvaluator() {
		// List separator settings are initialised here only when the application context has not
		// done so yet.
		if(!AppContext.initialized){
			ListSeparator.init();
		}
		tokenState = new TokenState();
		refParser = new RefParser();
		cellEvaluator = new CellEvaluator();
		nameEvaluator = new NameEvaluatorImpl();
		instance = this;
	}

	/**
	 * Flag 2 alone skips the literal number parse and goes straight to the name evaluator with
	 * this sheet.
	 */
	public static double evaluateNumber(String text, SheetModel model) {
		return evaluateNumberWithFlags(text, model, 2);
	}

	/**
	 * Flag 1 alone accepts only a plain number literal; anything else gives NaN without any sheet
	 * or name lookup.
	 */
	public static double evaluateLiteral(String text) {
		return evaluateNumberWithFlags(text, null, 1);
	}

	/**
	 * Flags 3 on the sheet currently shown in the main frame: a literal number first, then the
	 * name evaluator.
	 */
	public static double evaluateNumber(AppContext context, String formula) {
		return evaluateNumberWithFlags(formula, context.getMainFrame().getBookView().getSheetPane().getSheet(), 3);
	}

	public static double evaluateNumberOrName(String text, SheetModel model) {
		return evaluateNumberWithFlags(text, model, 3);
	}

	/**
	 * Runs on the evaluator passed in rather than on the one looked up for a context.
	 */
	public static double evaluateNumberOn(FormulaEvaluator eval, String formula, SheetModel model) {
		return eval.evaluateNumberInternal(formula, model, 3);
	}

	/**
	 * Flags 7 with no sheet: a literal parse, then a name lookup without a sheet.
	 */
	public static double evaluateNumberAnySheet(String text) {
		return evaluateNumberWithFlags(text, null, 7);
	}

	public static double evaluateNumberAnySheetOn(FormulaEvaluator eval, String text) {
		return eval.evaluateNumberInternal(text, null, 7);
	}

	/**
	 * With no sheet the evaluator comes from the default AppContext, otherwise from the context of
	 * the sheet's workbook.
	 */
	public static double evaluateNumberWithFlags(String text, SheetModel model, int flags) {
		AppContext context;
		if(model == null){
			context = AppContext.getInstance(null);
		}else{
			context = model.getWorkbook().getAppContext();
		}
		return EditorContextAccess.getModel(context).evaluateNumberInternal(text, model, flags);
	}

	/**
	 * Flag bits: 1 tries cellEvaluator's number parse, 2 allows the fallback to the name
	 * evaluator, and 4 drops the sheet before that fallback. For example, with flags 3 a text that
	 * is not a number gets NaN from the first step and is then passed with the sheet to
	 * nameEvaluator, while flags 1 stops at NaN. Any exception becomes NaN, so callers test with
	 * Double.isNaN.
	 */
	private double evaluateNumberInternal(String text, SheetModel model, int flags) {
		try{
			if(ValueUtils.hasFlag(flags, 1)){
				double val = cellEvaluator.parseNumber(text, null, -1, -1);
				if(!Double.isNaN(val)){
					return val;
				}
			}
			if(!ValueUtils.hasFlag(flags, 2)){
				return Double.NaN;
			}
			if(model != null && ValueUtils.hasFlag(flags, 4)){
				model = null;
			}
			return nameEvaluator.parseNumber(text, model, -1, -1);
		}catch (Exception ex) {
			return Double.NaN;
		}
	}

	/**
	 * Routes to the evaluator of the sheet's context; the flag bits are decoded in
	 * evaluateValueInternal.
	 */
	public static Object evaluateValue(String formula, SheetModel model, int row, int col, int flags) {
		return EditorContextAccess.getModel(model.getWorkbook().getAppContext()).evaluateValueInternal(formula, model, row, col, flags);
	}

	/**
	 * Flag bits map as follows: 1 collectRefs, 2 showErrors, 4 evaluate mode, 8 lenient number
	 * parsing, 16 strict mode, 32 number parsing without the sheet. For example, flags 6 shows
	 * errors and turns on evaluate mode while leaving references uncollected.
	 */
	private Object evaluateValueInternal(String formula, SheetModel model, int row, int col, int flags) {
		try{
			collectRefs = ValueUtils.hasFlag(flags, 1);
			showErrors = ValueUtils.hasFlag(flags, 2);
			cellEvaluator.setLenient(ValueUtils.hasFlag(flags, 8));
			tokenState.setStrictMode(ValueUtils.hasFlag(flags, 16));
			tokenState.setEvaluateMode(ValueUtils.hasFlag(flags, 4));
			return evaluateTokenSimple(formula, model, row, col, ValueUtils.hasFlag(flags, 32));
		}catch (FormulaException ex) {
			return null;
		}
	}

	public static Object evaluateObject(String text, SheetModel model, short type) throws FormulaException {
		return EditorContextAccess.getModel(model.getWorkbook().getAppContext()).evaluateObjectInternal(text, model, type);
	}

	/**
	 * Evaluates at the sheet's active cell with references collected and errors shown. The three
	 * settings are cleared again on both the normal and the failing path, so later calls start
	 * with them off.
	 */
	private Object evaluateObjectInternal(String formula, SheetModel model, short type) throws FormulaException {
		try{
			collectRefs = true;
			showErrors = true;
			tokenState.setEvaluateMode(true);
			Object result = evaluateToken(formula, model, model.getActiveRow(), model.getActiveColumn(), type, false, false);
			collectRefs = false;
			showErrors = false;
			tokenState.setEvaluateMode(false);
			return result;
		}catch (FormulaException ex) {
			collectRefs = false;
			showErrors = false;
			tokenState.setEvaluateMode(false);
			throw ex;
		}
	}

	/** The value of the formula on the sheet, or null when it can't be evaluated. */
	public static Object evaluateObjectSimple(String formula, SheetModel model) {
		try {
			return evaluateObjectDefault(formula, model);
		} catch (FormulaException e) {
			return null;
		}
	}

	public static Object evaluateObjectDefault(String formula, SheetModel model) throws FormulaException {
		return evaluateObject(formula, model, (short) 0);
	}

	public static Object evaluateWithPosition(String text, SheetModel model, int row, int col) {
		return EditorContextAccess.getModel(model.getWorkbook().getAppContext()).evaluateWithPositionInternal(text, model, row, col);
	}

	/**
	 * A formula that fails to parse comes back unchanged as text; the reference, evaluate and
	 * lenient settings are switched off after either outcome.
	 */
	private Object evaluateWithPositionInternal(String formula, SheetModel model, int row, int col) {
		Object result;
		try{
			collectRefs = true;
			tokenState.setEvaluateMode(true);
			cellEvaluator.setLenient(true);
			result = evaluateTokenSimple(formula, model, row, col, false);
		}catch (FormulaException ex) {
			result = formula;
		}
		collectRefs = false;
		tokenState.setEvaluateMode(false);
		cellEvaluator.setLenient(false);
		return result;
	}

	public static Object evaluateRaw(String text, SheetModel model, int row, int col) {
		return EditorContextAccess.getModel(model.getWorkbook().getAppContext()).evaluateRawInternal(text, model, row, col);
	}

	/**
	 * Compiles with type 4, parses numbers without the sheet and hides errors; any exception, not
	 * only a FormulaException, gives null.
	 */
	private Object evaluateRawInternal(String formula, SheetModel model, int row, int col) {
		try{
			showErrors = false;
			tokenState.setEvaluateMode(false);
			collectRefs = false;
			return evaluateToken(formula, model, row, col, (short) 4, true, false);
		}catch (Exception ex) {
			return null;
		}
	}

	public static Object evaluateText(String text, SheetModel model, int row, int col) {
		return EditorContextAccess.getModel(model.getWorkbook().getAppContext()).evaluateTextInternal(text, model, row, col);
	}

	/**
	 * With showErrors off, a parse error inside evaluateToken is swallowed and the text itself is
	 * returned, so the catch here mainly covers other exceptions.
	 */
	private Object evaluateTextInternal(String formula, SheetModel model, int row, int col) {
		try{
			showErrors = false;
			tokenState.setEvaluateMode(false);
			return evaluateTokenSimple(formula, model, row, col, false);
		}catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Compile type 0; the typed variant below passes its own type through instead.
	 */
	public static Formula evaluateRefs(String text, SheetModel model, int row, int col) {
		return EditorContextAccess.getModel(model.getWorkbook().getAppContext()).evaluateRefsInternal(text, model, row, col, (short) 0);
	}

	public static Formula evaluateRefsWithType(String text, SheetModel model, int row, int col, short type) {
		return EditorContextAccess.getModel(model.getWorkbook().getAppContext()).evaluateRefsInternal(text, model, row, col, type);
	}

	/**
	 * Goes straight to RefParser and TokenState without evaluateToken's first-character checks. On
	 * failure TokenState is reset so the next compile starts empty, and null is returned.
	 */
	private Formula evaluateRefsInternal(String text, SheetModel model, int row, int col, short type) {
		try{
			refParser.parse(text, model, row, col);
			return collectTokens(model, row, col, type, null, 0);
		}catch (FormulaException ex) {
			tokenState.reset();
			return null;
		}
	}

	public static Formula evaluateInCell(String text, CellStyleFactory builder, int row) throws FormulaException {
		return EditorContextAccess.getModel(builder.getSheet().getWorkbook().getAppContext()).evaluateInCellInternal(text, builder, row);
	}

	/**
	 * Parse mode 5 is set for this parse only and put back to 0 on both paths, because the parser
	 * object is shared with every other method. Unlike collectTokens, this builds through
	 * buildFormula with the pivot callback. A failure shows a confirmation holding the text
	 * prefixed by an apostrophe, and the exception is then passed on.
	 */
	public Formula parseFormula(String text, SheetModel model, PivotContext callback) throws FormulaException {
		try{
			refParser.setParseMode(5);
			refParser.parse(text, model, 0, 0);
			refParser.setParseMode(0);
			LinkedList tokens = refParser.getTokens();
			Formula formula = tokenState.buildFormula(tokens, model, callback);
			formula.setSheetId(model.getSheetId());
			tokenState.reset();
			return formula;
		}catch (FormulaException ex) {
			refParser.setParseMode(0);
			tokenState.reset();
			MessageBox.showConfirm(ex.getErrorCode(), "'" + text, "");
			throw ex;
		}
	}

	/**
	 * Uses the same mode 5 parse as parseFormula, but compiles with type 5 and passes the factory,
	 * with row as the level argument of TokenState.compile.
	 */
	private Formula evaluateInCellInternal(String text, CellStyleFactory factory, int row) throws FormulaException {
		try{
			refParser.setParseMode(5);
			refParser.parse(text, factory.getSheet(), 0, 0);
			refParser.setParseMode(0);
			return collectTokens(factory.getSheet(), 0, 0, (short) 5, factory, row);
		}catch (FormulaException ex) {
			refParser.setParseMode(0);
			tokenState.reset();
			MessageBox.showConfirm(ex.getErrorCode(), "'" + text, "");
			throw ex;
		}
	}

	/**
	 * Takes the parser's current tokens, so it must follow a successful refParser.parse. The sheet
	 * id is stamped onto the result, and TokenState is reset because the next compile reuses it.
	 */
	private Formula collectTokens(SheetModel model, int row, int col, short type, CellStyleFactory factory, int level) throws FormulaException {
		LinkedList tokens = refParser.getTokens();
		Formula formula = tokenState.compile(tokens, model, row, col, type, factory, level);
		formula.setSheetId(model.getSheetId());
		tokenState.reset();
		return formula;
	}

	/**
	 * Mode 1: parse errors go through the dialogs in evaluateToken, and a compiled result must
	 * pass FormulaRefUtil.checkRefsAllowed with mode 1.
	 */
	public Object evaluateChecked(String text, SheetModel model, int row, int col) {
		return evaluateMode(text, model, row, col, 1);
	}

	/**
	 * Mode 0: a parse error is handed back as the FormulaException object instead of a dialog, so
	 * callers can receive that object as the result.
	 */
	public Object evaluateQuiet(String formula, SheetModel model, int row, int col) {
		return evaluateMode(formula, model, row, col, 0);
	}

	private static Object evaluateMode(String formula, SheetModel model, int row, int col, int mode) {
		return EditorContextAccess.getModel(model.getWorkbook().getAppContext()).evaluateModeInternal(formula, model, row, col, mode);
	}

	/**
	 * Plain text results are recompiled as a quoted string formula through evaluateRefs; for
	 * example, input abc returns the Formula for = followed by quoteDouble(abc). Results that are
	 * neither text nor Formula, such as numbers or a returned exception, come back as they are. A
	 * Formula is returned only when checkRefsAllowed accepts it for this mode.
	 */
	private Object evaluateModeInternal(String formula, SheetModel model, int row, int col, int mode) {
		showErrors = true;
		Object result = null;
		try{
			result = evaluateToken(formula, model, row, col, (short) 0, true, mode == 0);
		}catch (FormulaException ex) {
			showErrors = false;
			return null;
		}
		showErrors = false;
		if(result instanceof String){
			return evaluateRefs("=" + FormulaWriter.quoteDouble(formula), model, row, col);
		}else if(!(result instanceof Formula)){
			return result;
		}
		Formula formula2 = (Formula) result;
		if(FormulaRefUtil.checkRefsAllowed(formula2, mode)){
			return formula2;
		}
		return null;
	}

	public static Formula evalRefsStrict(String text, SheetModel model, int row, int col) throws FormulaException {
		return EditorContextAccess.getModel(model.getWorkbook().getAppContext()).evaluateRefsStrictInternal(text, model, row, col);
	}

	/**
	 * Compiles with type 6 in strict mode, then turns every accepted result into a Formula.
	 * Numbers, booleans and CellValues are converted to text and recompiled as =value, so 12
	 * becomes the formula =12. Text equal to the input, such as an apostrophe entry, is recompiled
	 * as a quoted string. Any other text gives null, for example the apostrophe-prefixed copy
	 * returned after the w50015 dialog.
	 */
	private Formula evaluateRefsStrictInternal(String formula, SheetModel model, int row, int col) throws FormulaException {
		try{
			showErrors = true;
			tokenState.setStrictMode(true);
			Object result = evaluateToken(formula, model, row, col, (short) 6, true, false);
			showErrors = false;
			tokenState.setStrictMode(false);
			if(result == null){
				return null;
			}
			String string;
			if(result instanceof Formula){
				return (Formula) result;
			}else if (result instanceof Number || result instanceof Boolean || result instanceof CellValue){
				string = result + "";
			}else if (formula.equals(result)){
				string = FormulaWriter.quoteDouble(formula);
			}else{
				return null;
			}
			return evaluateRefs("=" + string, model, row, col);
		}catch (FormulaException ex) {
			showErrors = false;
			tokenState.setStrictMode(false);
			throw ex;
		}
	}

	/**
	 * value makes the number parse run without the sheet; flag makes a reported parse error come
	 * back as the FormulaException object. The results are the input text, a Boolean, a CellValue,
	 * an IntKeys number, a compiled Formula, the exception, or null for null input.
	 */
	private Object evaluateToken(String text, SheetModel model, int row, int col, short type, boolean value, boolean flag) throws FormulaException {
		try {
			if (text == null) {
				return null;
			}
			int len = text.length();
			// Empty text is returned as it is, before lastResult is touched.
			if (len == 0){
				return text;
			}
			lastResult = null;
			// The first character is read from the separator-normalised text, while most returns
			// give back the original text.
			String trimmed = ListSeparator.normalize(text);
			switch (trimmed.charAt(0)){
			// A leading apostrophe marks literal text, returned unchanged.
			case '\'':
				return text;
			case '#':
				// Text starting with # becomes whatever CellValue.parse returns, or stays text
				// when that is null.
				CellValue cv = CellValue.parse(trimmed);
				if(cv != null){
					return cv;
				} else {
					return text;
				}
			case '-':
			case '+':
				// A lone sign is plain text.
				if(len <= 1){
					return text;
				}
				double num = cellEvaluator.parseNumber(trimmed, value ? null : model, row, col);
				if(!Double.isNaN(num)){
					if(collectRefs){
						lastResult = cellEvaluator.getStyle();
					}
					// Whole values are stored as longs: -3.0 gives IntKeys.ofLong(-3), while -2.5
					// gives IntKeys.ofDouble(-2.5).
					if(num == (long) num){
						return IntKeys.ofLong((long) num);
					}else{
						return IntKeys.ofDouble(num);
					}
				}
				// not a signed number: parse it as a formula
				break;
			// = and @ skip every literal check and go straight to the formula parse below.
			case '=':
			case '@':
				break;
			default:
				// TRUE and FALSE match in any letter case, so true or False also become booleans.
				if(trimmed.toUpperCase().equals("TRUE")){
					return Boolean.TRUE;
				}else if(trimmed.toUpperCase().equals("FALSE")){
					return Boolean.FALSE;
				}
				// The number parse comes first, then the name evaluator; whichever succeeds
				// supplies lastResult when references are collected. The name evaluator is given
				// the sheet even when value is set.
				double val = cellEvaluator.parseNumber(text, value ? null : model, row, col);
				if(Double.isNaN(val)){
					val = nameEvaluator.parseNumber(text, model, row, col);
					if(!Double.isNaN(val) && collectRefs){
						lastResult = nameEvaluator.getStyle();
					}
				}else if(collectRefs){
					lastResult = cellEvaluator.getStyle();
				}
				if(Double.isNaN(val)){
					return text;
				}
				if(val == (long) val){
					return IntKeys.ofLong((long) val);
				}else{
					return IntKeys.ofDouble(val);
				}
			}
			// Only a sign that failed as a number, =, or @ reaches this point; a single character,
			// or a call without a sheet, returns the text uncompiled.
			if(len > 1 && model != null){
				refParser.parse(text, model, row, col);
				Formula formula = collectTokens(model, row, col, type, null, 0);
				if(collectRefs){
					lastResult = tokenState.getStyle();
				}
				return formula;
			}
			return text;
		}catch (FormulaException err) {
			// TokenState is reset first so that a half-built compile does not carry into the next
			// call.
			tokenState.reset();
			AppContext context = model.getWorkbook().getAppContext();
			// With errors hidden or the document loading, nothing is reported and execution falls
			// through to return the original text.
			if(showErrors && !model.getDocument().isLoading()){
				if(flag){
					return err;
				}
				String msg = err.getErrorCode();
				// For error code w50015 the user is asked; option 0 turns the entry into literal
				// text by prefixing an apostrophe, and any other choice rethrows.
				if (msg.equals("w50015")){
					int option = MessageBox.showConfirm(msg, "\'" + text, "");
					if (option == 0){
						return "\'" + text;
					}
				}else{
					// The hint popup is hidden while the message box is up and shown again
					// afterwards.
					if(context.formulaBar != null){
						context.formulaBar.getHintPopup(context.getActiveView()).setVisible(false);
						context.formulaBar.setPopupShifted(false);
					}
					MessageBox.showError(msg);
					// While a cell is being edited, the editor's start offset is added to the
					// bracket index, since lastIndexOf counts from the start of the edited text;
					// the formula bar caret is then moved to the same position.
					if(context.getCellEditor() != null && context.getCellEditor().isEditing()){
						SheetView sv = context.getActiveView();
						if(sv != null && sv.getEditingComponent() != null && sv.getEditingComponent() instanceof TextCursor){
							DocumentView iDoc = ((TextCursor) sv.getEditingComponent()).getDocumentView();
							String docText = iDoc.getText();
							// 41 is ')': put the caret on the last closing bracket
							int lastBracket = docText.lastIndexOf(41);
							if(lastBracket != -1){
								long splitPos = ((TextCursor) sv.getEditingComponent()).getStartOffset();
								iDoc.getCaret().moveTo(splitPos + lastBracket);
								if(context.formulaBar != null){
									context.formulaBar.textField.getCaret().moveTo((int) iDoc.getCaret().getPosition());
								}
							}
						}
					}
					if(context.formulaBar != null){
						context.formulaBar.getHintPopup(context.getActiveView()).setVisible(true);
						context.formulaBar.setPopupShifted(true);
					}
				}
				throw err;
			}
		}catch (Exception e) {
			ErrorLog.log(text, e);
		}
		return text;
	}

	private Object evaluateTokenSimple(String formula, SheetModel model, int row, int col, boolean value) throws FormulaException {
		return evaluateToken(formula, model, row, col, (short) 0, value, false);
	}
	
	/**
	 * Reads lastResult of the evaluator for this context, so it reflects only the latest
	 * evaluateToken run there with collectRefs on.
	 */
	public static CellStyle getResultCache(AppContext context){
		return EditorContextAccess.getModel(context).lastResult;
	}
	
	public static CellStyle getResultCache(SheetModel m){
		return getResultCache(m.getWorkbook().getAppContext());
	}

	public static String evaluateToText(String formula, SheetModel model) {
		return EditorContextAccess.getModel(model.getWorkbook().getAppContext()).evaluateToTextInternal(formula, model);
	}

	/**
	 * Rewrites each reference token, read at the active cell, to its next anchoring and copies
	 * every other token unchanged; any failure, including a parse error, gives null.
	 */
	private String evaluateToTextInternal(String formula, SheetModel model) {
		try{
			int row = model.getActiveRow();
			int col = model.getActiveColumn();
			refParser.parse("=" + formula, model, row, col);
			LinkedList tokens = refParser.getTokens();
			StringBuilder sb = new StringBuilder();
			while(!tokens.isEmpty()){
				Token token = (Token) tokens.poll();
				if(token.type == RefParser.CELL || token.type == RefParser.CELL_3D || token.type == RefParser.AREA || token.type == RefParser.AREA_3D){
					CellRef ref = CellRefParser.parseRefAt(token.text, model, row, col);
					// cycles relative, absolute, absolute row, absolute column
					if(!ref.startColumnAbsolute && !ref.startRowAbsolute || !ref.startColumnAbsolute && ref.startRowAbsolute){
						ref.startRowAbsolute = !ref.startRowAbsolute;
						ref.startColumnAbsolute = !ref.startColumnAbsolute;
					}else{
						ref.startColumnAbsolute = false;
					}
					// The end anchor is cycled the same way only for reference types 4 and 18;
					// other types change only their start anchor.
					if(ref.getType() == 4 || ref.getType() == 18){
						if(!ref.endColumnAbsolute && !ref.endRowAbsolute || !ref.endColumnAbsolute && ref.endRowAbsolute){
							ref.endRowAbsolute = !ref.endRowAbsolute;
							ref.endColumnAbsolute = !ref.endColumnAbsolute;
						}else{
							ref.endColumnAbsolute = false;
						}
					}
					String refStr = FormulaWriter.areaText(ref, model, row, col);
					sb.append(refStr);
				}else{
					sb.append(token.text);
				}
			}
			return sb.toString();
		}catch (Exception ex) {
			return null;
		}
	}

	public static Vector evaluateToVector(String formula, SheetModel model, int row, int col) {
		return EditorContextAccess.getModel(model.getWorkbook().getAppContext()).evaluateToVectorInternal(formula, model, row, col);
	}

	/**
	 * The drop in the list's size after compile is taken as the number of tokens compile got
	 * through, and a failing compile counts one fewer. For example, 6 tokens with 2 left after a
	 * failure give 6 - 1 - 2 = 3, so only the first 3 copied tokens are examined. The clone keeps
	 * the full sequence for that walk.
	 */
	private Vector evaluateToVectorInternal(String formula, SheetModel model, int row, int col) {
		LinkedList tokens = tokenizeList(formula, model, row, col);
		if(tokens == null || tokens.size() == 0){
			return null;
		}
		LinkedList copy = (LinkedList) tokens.clone();
		int count = copy.size();
		try{
			tokenState.compile(tokens, model, row, col, (short) 0, null, 0);
		}catch (FormulaException ex) {
			count--;
		}
		count = count - tokens.size();
		tokenState.reset();
		Vector result = new Vector();
		Hashtable seen = new Hashtable();
		for (int i = count; i > 0; i--){
			Token token = (Token) copy.poll();
			switch (token.type){
			case 3:
			case 4:
			case 17:
			case 18:
				CellRef ref = (CellRef)CellRefParser.parseRefAt(token.text, model, row, col).clone();
				result.add(ref);
				break;
			// A defined name adds the references found in its own tokens; one seen table is shared
			// by every name lookup in this call.
			case 107:
				String name = token.text;
				Formula special = model.getDocument().findName(model, name);
				if(special != null){
					FormulaRefUtil.collectRefsDeep(result, special.getTokens(), model, row, col, seen);
				}
				break;
			}
		}
		return result;
	}

	public static Vector evaluateListToVector(LinkedList tokens, SheetModel model, int row, int col) {
		return EditorContextAccess.getModel(model.getWorkbook().getAppContext()).evaluateListToVectorInternal(tokens, model, row, col);
	}

	/**
	 * Does the same walk as evaluateToVectorInternal, over a token list supplied by the caller;
	 * that list itself goes to compile, and only the clone is walked.
	 */
	private Vector evaluateListToVectorInternal(LinkedList tokens, SheetModel model, int row, int col) {
		if(tokens == null || tokens.size() == 0){
			return null;
		}
		LinkedList copy = (LinkedList) tokens.clone();
		int count = copy.size();
		try{
			tokenState.compile(tokens, model, row, col, (short) 0, null, 0);
		}catch (FormulaException ex) {
			count--;
		}
		count = count - tokens.size();
		tokenState.reset();
		Vector result = new Vector();
		Hashtable seen = new Hashtable();
		for (int i = count; i > 0; i--){
			Token token = (Token) copy.poll();
			switch (token.type){
			case 3:
			case 4:
			case 17:
			case 18:
				CellRef ref = (CellRef)CellRefParser.parseRefAt(token.text, model, row, col).clone();
				result.add(ref);
				break;
			case 107:
				String name = token.text;
				Formula special = model.getDocument().findName(model, name);
				if(special != null){
					FormulaRefUtil.collectRefsDeep(result, special.getTokens(), model, row, col, seen);
				}
				break;
			}
		}
		return result;
	}

	// Parses the formula and returns its tokens, or null when parsing fails.
	private LinkedList tokenizeOrNull(String formula, SheetModel model, int row, int col) {
		try{
			refParser.parse(formula, model, row, col);
			return refParser.getTokens();
		}catch (FormulaException ex) {
			return null;
		}
	}

	public static LinkedList tokenizeList(String formula, SheetModel model, int row, int col) {
		return EditorContextAccess.getModel(model.getWorkbook().getAppContext()).tokenizeListInternal(formula, model, row, col);
	}

	/**
	 * Parse errors are ignored, and the tokens the parser holds afterwards are returned, so
	 * callers must handle an empty list.
	 */
	private LinkedList tokenizeListInternal(String formula, SheetModel model, int row, int col) {
		try{
			refParser.parse(formula, model, row, col);
		}catch (FormulaException ex) {
		}
		return refParser.getTokens();
	}

	public static LinkedList[] evaluateToRanges(String formula, SheetModel model, int Row, int col) {
		return EditorContextAccess.getModel(model.getWorkbook().getAppContext()).evaluateToRangesInternal(formula, model, Row, col);
	}

	// Returns {references, brackets}: each reference as {type, offset, length}, each bracket as {type, offset, depth}.
	private LinkedList[] evaluateToRangesInternal(String formula, SheetModel model, int Row, int col) {
		// Uses the parser of the static instance, with highlight mode on only for this parse and
		// switched off on both paths.
		try{
			instance.refParser.setHighlightMode(true);
			instance.refParser.parse(formula, model, Row, col);
			instance.refParser.setHighlightMode(false);
		}catch (FormulaException ex) {
			instance.refParser.setHighlightMode(false);
		}
		LinkedList tokens = instance.refParser.getTokens();
		if (tokens == null || tokens.size() == 0){
			return null;
		}
		// Offsets start after a leading =, then advance by the text length of each token.
		int offset = ListSeparator.normalize(formula).charAt(0) == '=' ? 1 : 0;
		int nestedLevel = 0;
		int size = tokens.size();
		LinkedList result1 = new LinkedList();
		LinkedList result2 = new LinkedList();
		for (int i = 0; i < size; i++){
			Token token = (Token) tokens.get(i);
			switch (token.type){
			case 3:
			case 4:
			case 17:
			case 18:
				result1.add(new int[] { token.type, offset, token.text.length() });
				break;
			case 107:
				String name = token.text;
				// A name is highlighted only when it resolves to a defined name in the document.
				if (model.getDocument().findName(model, name) == null){
					break;
				}
				result1.add(new int[] { token.type, offset, token.text.length() });
				break;
			// Type 215 lowers the depth before recording it, while type 250 records the depth
			// before raising it; so a 250 token followed by a 215 token both record depth 0.
			case 215:
				nestedLevel--;
				result2.add(new int[] { token.type, offset, nestedLevel });
				break;
			case 250:
				result2.add(new int[] { token.type, offset, nestedLevel });
				nestedLevel++;
				break;
			}
			offset += token.text.length();
		}
		return new LinkedList[] { result1, result2 };
	}

	public static CellRef[] evaluateToReferences(String formula, SheetModel model) {
		return EditorContextAccess.getModel(model.getWorkbook().getAppContext()).evaluateToReferencesInternal(formula, model);
	}

	/**
	 * Succeeds only when each token is a reference or name that resolves, or is type 258, which is
	 * skipped. Any other token or an unresolved reference makes the whole result null. References
	 * are read against the sheet's active cell.
	 */
	private CellRef[] evaluateToReferencesInternal(String formula, SheetModel model) {
		int row = model.getActiveRow();
		int col = model.getActiveColumn();
		LinkedList tokens = tokenizeOrNull(formula, model, row, col);
		if(tokens == null){
			return null;
		}
		LinkedList result = new LinkedList();
		while(true){
			if(tokens.isEmpty()){
				CellRef[] ranges;
				ranges = new CellRef[result.size()];
				result.toArray(ranges);
				result.clear();
				return ranges;
			}
			Token token = (Token) tokens.poll();
			CellRef range;
			switch (token.type){
			// Types 15 and 107 go through parseRef and types 3, 4, 17 and 18 through
			// parseRefDefault; each hit is cloned into the list.
			case 15:
			case 107:
				range = CellRefParser.parseRef(token.text, model);
				if(range != null){
					result.add(range.clone());
				}else{
					return null;
				}
				break;
			case 258:
				break;
			case 3:
			case 4:
			case 17:
			case 18:
				range=CellRefParser.parseRefDefault(token.text,model);
				if(range != null){
					result.add(range.clone());
				}else{
					return null;
				}
				break;
			default:
				tokens.clear();
				result.clear();
				return null;
			}
		}
	}

	public byte checkDependency(CellStyleFactory builder, SheetModel model, String text, boolean checked, int row) {
		return EditorContextAccess.getModel(model.getWorkbook().getAppContext()).checkDependencyInternal(builder, model, text, checked, row);
	}

	/**
	 * Return codes: 1 when the text does not parse, 0 when every token passes, 2 at the first
	 * rejected token, and 3 or 4 when classifyName reports that level. Parse mode 5 is used for
	 * tokenizing and set back to 0 straight after.
	 */
	private byte checkDependencyInternal(CellStyleFactory factory, SheetModel model, String formula, boolean value, int row) {
		refParser.setParseMode(5);
		LinkedList tokens = tokenizeOrNull(formula, model, 0, 0);
		refParser.setParseMode(0);
		if(tokens == null){
			return 1;
		}
		while(true){
			if(tokens.isEmpty()){
				return 0;
			}
			Token token = (Token) tokens.poll();
			short tokenType = (short) token.type;
			switch (tokenType){
			// Any of these token types rejects the formula at once with 2; 401 and 800 also appear
			// in the inner list below, but they are caught here first.
			case 13:
			case 16:
			case 110:
			case 300:
			case 301:
			case 302:
			case 303:
			case 304:
			case 305:
			case 306:
			case 307:
			case 308:
			case 311:
			case 312:
			case 313:
			case 314:
			case 315:
			case 317:
			case 318:
			case 322:
			case 324:
			case 329:
			case 330:
			case 333:
			case 336:
			case 337:
			case 339:
			case 340:
			case 341:
			case 342:
			case 343:
			case 344:
			case 345:
			case 346:
			case 347:
			case 348:
			case 349:
			case 350:
			case 351:
			case 352:
			case 385:
			case 386:
			case 390:
			case 397:
			case 398:
			case 400:
			case 401:
			case 437:
			case 439:
			case 441:
			case 449:
			case 450:
			case 455:
			case 458:
			case 463:
			case 468:
			case 710:
			case 724:
			case 740:
			case 741:
			case 742:
			case 743:
			case 744:
			case 745:
			case 746:
			case 747:
			case 748:
			case 749:
			case 750:
			case 751:
			case 752:
			case 753:
			case 754:
			case 755:
			case 756:
			case 757:
			case 758:
			case 759:
			case 760:
			case 761:
			case 762:
			case 763:
			case 764:
			case 765:
			case 766:
			case 767:
			case 768:
			case 769:
			case 770:
			case 771:
			case 772:
			case 773:
			case 774:
			case 775:
			case 776:
			case 777:
			case 778:
			case 800:
				return 2;
			case 2:
			case 3:
			case 4:
			case 15:
			case 17:
			case 18:
			case 107:
				// classifyName decides for references and names: 0 or less rejects with 2, 3 and 4
				// are returned as they are, and other positive levels such as 1 let the scan move
				// on to the next token.
				byte level = factory.classifyName(token.text, value, row);
				if(level > 0){
					if(level == 3){
						return 3;
					}else if(level == 4){
						return 4;
					}
				}else{
					return 2;
				}
				break;
			default:
				// Types below 300 that are not listed above are accepted. From 300 up, the ranges
				// 740 to 789 and 630 to 659 and the types listed below reject with 2.
				if(tokenType >= 300){
					if((tokenType >= 740 && tokenType < 790) || (tokenType >= 630 && tokenType < 660)){
						return 2;
					}
					switch (tokenType){
					case 320:
					case 323:
					case 391:
					case 395:
					case 401:
					case 432:
					case 445:
					case 446:
					case 447:
					case 457:
					case 469:
					case 471:
					case 474:
					case 475:
					case 476:
					case 505:
					case 506:
					case 507:
					case 514:
					case 517:
					case 520:
					case 522:
					case 535:
					case 536:
					case 539:
					case 540:
					case 541:
					case 542:
					case 544:
					case 545:
					case 551:
					case 552:
					case 553:
					case 561:
					case 564:
					case 567:
					case 568:
					case 569:
					case 570:
					case 576:
					case 577:
					case 601:
					case 603:
					case 604:
					case 607:
					case 608:
					case 610:
					case 611:
					case 612:
					case 614:
					case 711:
					case 712:
					case 714:
					case 800:
						return 2;
					default:
						break;
					}
				}
				break;
			}
		}
	}

}
