/*
 * Holds the settings of a solver dialog (the objective cell, target mode and value, variable
 * cells, constraint list and numeric options) and moves them between three forms. The first form
 * is a record stored on the sheet, through saveModel and loadModel. The second is text fields
 * checked into cell ranges, through checkSettings, parseConstraint and validateModel. The third is
 * a block of formula cells written to and read back from a sheet area, through setModelArea,
 * writeModel and readModel. findVariableCells walks the objective's precedents to propose variable
 * cells, while createEngine and createReport connect the model to the solver engine and build a
 * result sheet. Most methods reuse textBuffer, cellRefHelper and constraintTemplate as scratch, so
 * a result held there is only good until the next builder call.
 */
package app.constraint.dialog;

import app.sheet.formula.FormulaEvaluator;
import app.sheet.formula.graph.token.RefToken;
import app.sheet.calc.eval.value.NumberCell;
import core.app.calc.eval.token.SheetArea;
import core.app.calc.eval.token.SheetRangeValue;
import core.app.calc.eval.token.SheetRef;
import app.ss.util.token.Token;
import app.formula.FormulaCalculator;
import app.formula.FormulaRefUtil;
import app.formula.FormulaWriter;
import app.formula.RowFunctions;
import app.sheet.recalc.RecalcEngine;
import app.sheet.edit.DoorCache;
import app.sheet.edit.ReferenceUtil;
import app.overlay.PrintRangeManager;
import app.sheet.pivot.layout.SheetHitUtil;
import app.model.tree.node.NodeRef;
import app.model.sheet.Formula;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import core.model.Area;
import app.ref.CellRef;
import app.style.CellStyle;
import app.ss.util.CellRefParser;
import core.util.SheetConstants;
import app.ss.util.ValueUtil;
import app.ss.util.parse.FormulaException;
import app.util.format.NumberFormatter;
import emo.doors.CellRange;
import emo.doors.DocumentEntry;
import emo.doors.DocumentManager;
import emo.doors.value.CellValue;
import emo.sheet.layout.CellStyler;
import emo.sheet.layout.DoorLayoutUtil;
import emo.sheet.layout.RowHeightKit;
import emo.system.AppConstants;
import emo.system.MessageBox;

import java.util.ArrayList;
import java.util.Vector;

public class SolverModel {
    /**
     * Workbook that owns sheet; it is used for name qualification, external reference lookup,
     * rebasing formulas written elsewhere and inserting the report sheet.
     */
    Workbook sheetRef;
    SheetModel sheet;
    /**
     * baseRow and baseCol are the active cell when resetDefaults last ran. Every formula parse and
     * every reference written as text is relative to this cell, and the constructor uses it as the
     * default objective.
     */
    int baseRow;
    int baseCol;
    SolverEngine engine;
    String objectiveFormula;
    String targetText;
    String variableText;
    /**
     * Scratch entry that parseConstraint and readModel fill on success; callers clone it before
     * addConstraint, because the next parse overwrites the same object.
     */
    ConstraintEntry constraintTemplate = new ConstraintEntry(null, 0, null);
    /**
     * Reused by parseConstraint to collect what the right-hand side of a constraint evaluates to,
     * so its size can be checked against the constrained range.
     */
    private ArrayList pendingCells = new ArrayList(16);
    /**
     * Stays -1 until checkObjective resolves objectiveFormula to a single cell on this sheet, or
     * until the constructor falls back to the base cell.
     */
    int objectiveRow = -1;
    int objectiveCol = -1;
    /**
     * 0 wraps the objective in maxFunctionName, 1 in minFunctionName, and 2 writes it as
     * objective=targetText; buildObjectiveFormula and readModel use the same mapping.
     */
    int targetMode;
    double targetValue;
    /**
     * CellRange entries on this sheet. checkVariables rebuilds them from variableText, and
     * findVariableCells rebuilds them from the objective's precedents; ranges may overlap, and
     * checkVariableCells removes the duplicate cells.
     */
    ArrayList variableCellList = new ArrayList();
    /**
     * One key per distinct variable cell, with the row in the high 32 bits and the column in the
     * low 32 bits; it stays null until checkVariableCells succeeds.
     */
    long[] variableCellKeys;
    /**
     * ConstraintEntry objects kept in ascending order of constraintText by addConstraint, so list
     * indexes follow display order.
     */
    ArrayList constraintList = new ArrayList();
    /**
     * Shared scratch for building references and text. Each user resets it first, so a String
     * taken from textBuffer must be stored before another builder method runs.
     */
    CellRef cellRefHelper = new CellRef();
    StringBuilder textBuffer = new StringBuilder();
    /**
     * saveModel stores the two counts as shorts, and readModel accepts only 1 to 32767 for them.
     * Precision and tolerance must lie strictly between 0 and 1 when read from cells.
     */
    int maxIterations;
    int maxRetries;
    double precision;
    /**
     * Written to cells as scaleFactor * 0.01 and read back times 100, so the default 5.0 appears
     * as 0.05 and returns as 5.0.
     */
    double scaleFactor;
    double tolerance;
    /**
     * Set only by initRunner; isRunnerReady and createReport dereference runner.solver, so
     * initRunner has to run before either of them.
     */
    SolverRunner runner;
    /**
     * Captured by createEngine before solving; createReport shows it as the objective's initial
     * value next to the engine's final result.
     */
    Object objectiveResult;
    double[] solutionValues;
    /**
     * Bits 1, 2, 4 and 8 are on/off flags written as TRUE or FALSE. Bits 0x10, 0x20 and 0x40 each
     * pick "2" instead of "1" in three slots of the options array written by buildOptionsFormula.
     */
    byte solverOptions;
    boolean modelLoaded;
    boolean modelValid;
    /**
     * Both are filled by setModelArea and walked in the same order by writeModel and readModel;
     * the ranges all lie on targetSheet.
     */
    SheetModel targetSheet;
    ArrayList solutionCells = new ArrayList(3);
    /**
     * These names are looked up once. The builders write them, and readModel recognises objective
     * and variable cells by checking whether a formula body starts with one of them.
     */
    private String maxFunctionName = ValueUtil.getFunctionName(525);
    private String minFunctionName = ValueUtil.getFunctionName(528);
    private String variableFunctionName = ValueUtil.getFunctionName(506);
    private String integerFunctionName = ValueUtil.getFunctionName(440);
    /**
     * Text for boolean options; readModel compares it ignoring case, so "true" and "False" are
     * accepted as well.
     */
    private String trueText = "TRUE";
    private String falseText = "FALSE";
    public static final boolean DEBUG = false;

    /**
     * Seeds the model from the record stored on the sheet when there is one. Otherwise it starts
     * from defaults, with the active cell as the objective and no variables.
     */
    SolverModel(Workbook book, SheetModel sheet) {
        this.sheetRef = book;
        this.sheet = sheet;
        // Must come before loadModel. That method can return false before reading any field, and
        // the defaults and base cell set here are what then remain.
        this.resetDefaults();
        this.modelLoaded = this.loadModel();
        if (!this.modelLoaded) {
            // No usable stored model, so the objective is the base cell written as an absolute
            // reference.
            this.objectiveRow = this.baseRow;
            this.objectiveCol = this.baseCol;
            this.objectiveFormula = this.objectiveRefText();
            this.variableText = "";
        }

        // Rebuilt from targetValue on both paths, so the text shows either the stored target or
        // the default 0.
        this.targetText = NumberFormatter.format(this.targetValue, 20);
    }

    /**
     * Restores every setting to its default and re-anchors the base cell on the sheet's current
     * active cell. readModel calls it too, so reading a model moves the base used for all later
     * reference text.
     */
    protected void resetDefaults() {
        this.baseRow = this.sheet.getActiveRow();
        this.baseCol = this.sheet.getActiveColumn();
        this.objectiveFormula = "";
        this.targetText = "0";
        this.variableText = "";
        this.objectiveRow = -1;
        this.objectiveCol = -1;
        this.targetMode = 0;
        this.targetValue = 0.0;
        this.variableCellList.clear();
        this.variableCellKeys = null;
        this.constraintList.clear();
        this.maxIterations = 100;
        this.maxRetries = 100;
        this.precision = 1.0E-6;
        this.scaleFactor = 5.0;
        this.tolerance = 1.0E-4;
        this.solverOptions = 0;
        this.modelValid = true;
    }

    protected void initRunner(ValidationPopup popup) {
        this.runner = new SolverRunner(this, popup);
    }

    protected boolean isRunnerReady() {
        // Throws NullPointerException if initRunner has not been called, since runner is only
        // assigned there.
        return this.runner.solver.isReady();
    }

    /**
     * Persists the model as an Object[] record on the sheet. Reference text is turned back into
     * Formula objects relative to the base cell, so the record holds parsed references rather than
     * strings. Example: two constraints give a 22-slot array with constraint triples in slots
     * 16-18 and 19-21, while slots 10 to 15 stay null.
     */
    protected void saveModel() {
        int count = this.constraintList == null ? 0 : this.constraintList.size();
        // slots 0-9 hold the settings, the constraints start at slot 16 with three slots each
        Object[] record = new Object[16 + 3 * count];
        Formula objective = null;
        // An empty objective is stored as a null slot, and loadModel turns null back into an empty
        // string.
        if (!"".equals(this.objectiveFormula)) {
            objective = FormulaEvaluator.evaluateRefs("=".concat(this.objectiveFormula), this.sheet, this.baseRow, this.baseCol);
        }

        record[0] = objective;
        record[1] = new Integer(this.targetMode);
        record[2] = new Double(this.targetValue);
        Formula variables = null;
        if (!"".equals(this.variableText)) {
            variables = FormulaEvaluator.evaluateRefs("=".concat(this.variableText), this.sheet, this.baseRow, this.baseCol);
        }

        record[3] = variables;
        // The narrowing cast keeps the counts exact because readModel rejects values of 32768 or
        // more; loadModel reads them back through Short.
        record[4] = new Short((short) this.maxIterations);
        record[5] = new Short((short) this.maxRetries);
        record[6] = new Double(this.precision);
        record[7] = new Double(this.scaleFactor);
        record[8] = new Double(this.tolerance);
        record[9] = new Byte(this.solverOptions);
        // Each constraint takes three consecutive slots: range formula, type as Integer, and value
        // formula.
        int index = 16;
        for (int i = 0; i < count; i++) {
            ConstraintEntry entry = (ConstraintEntry) this.constraintList.get(i);
            // The range goes through cellRefText, so a range that has a defined name is stored as
            // that name and stays linked to it.
            Formula range = FormulaEvaluator.evaluateRefs("=".concat(this.cellRefText(entry.getRange())), this.sheet, this.baseRow, this.baseCol);
            record[index++] = range;
            record[index++] = new Integer(entry.getType());
            record[index++] = entry.getValue();
        }

        // The attribute holds the record id in element 0. An existing record is overwritten in
        // place; otherwise a new record is added and its id is saved for loadModel.
        Object attribute = this.sheet.getAttribute(210, 5);
        if (attribute instanceof int[]) {
            this.sheet.setRecord(((int[]) attribute)[0], record);
        } else if (attribute == null) {
            int recordId = this.sheet.addRecord(record);
            this.sheet.setAttribute(210, 5, new int[]{recordId});
        }
    }

    /**
     * Rebuilds the fields from the record written by saveModel and returns true when the attribute
     * pointed at one. It returns false when there is no attribute or slot 0 holds something other
     * than a Formula or null, and the constructor then applies its own defaults.
     */
    private boolean loadModel() {
        Object attribute = this.sheet.getAttribute(210, 5);
        if (attribute instanceof int[]) {
            Object[] record = this.sheet.getRecord(((int[]) attribute)[0]);
            Formula objective = null;
            if (record[0] instanceof Formula) {
                objective = (Formula) record[0];
            } else if (record[0] != null) {
                return false;
            }

            if (objective == null) {
                this.objectiveFormula = "";
            } else {
                // References to this very sheet are made local before the text is produced, so the
                // objective shows as a plain cell reference.
                this.fixSheetReferences(objective);
                this.objectiveFormula = this.formulaText(objective);
            }

            // The casts rely on the slot layout saveModel writes; a record of a different shape
            // ends in a ClassCastException.
            this.targetMode = (Integer) record[1];
            this.targetValue = (Double) record[2];
            Formula variables = (Formula) record[3];
            if (variables == null) {
                this.variableText = "";
            } else {
                this.fixSheetReferences(variables);
                this.variableText = this.formulaText(variables);
            }

            this.maxIterations = ((Short) record[4]).intValue();
            this.maxRetries = ((Short) record[5]).intValue();
            this.precision = (Double) record[6];
            this.scaleFactor = (Double) record[7];
            this.tolerance = (Double) record[8];
            this.solverOptions = (Byte) record[9];
            // Constraint triples start at slot 16, and reading stops at the first null range slot
            // or the end of the array.
            if (record.length > 16) {
                for (int i = 16; i < record.length && record[i] != null; i += 3) {
                    String rangeText = this.formulaText((Formula) record[i]);
                    // A non-empty result from qualifyName replaces the text, so defined names
                    // resolve before parsing.
                    String resolved = PrintRangeManager.qualifyName(this.sheetRef, rangeText);
                    if (!"".equals(resolved)) {
                        rangeText = resolved;
                    }

                    CellRef ref = CellRefParser.parseRefDefault(rangeText, this.sheet);
                    int startRow;
                    int startCol;
                    int endRow;
                    int endCol;
                    // A range that no longer parses is kept with all coordinates -1 instead of
                    // being dropped.
                    if (ref == null) {
                        startRow = -1;
                        startCol = -1;
                        endRow = -1;
                        endCol = -1;
                    } else {
                        startRow = ref.startRow;
                        startCol = ref.startCol;
                        endRow = ref.endRow;
                        endCol = ref.endCol;
                        // The parser leaves the end at -1 for a single cell; copying the start
                        // gives a one-cell range, for example B3 becomes B3:B3.
                        if (endRow == -1) {
                            endRow = startRow;
                        }

                        if (endCol == -1) {
                            endCol = startCol;
                        }
                    }

                    Formula value = (Formula) record[i + 2];
                    this.fixSheetReferences(value);
                    // addConstraint inserts in display order, so the loaded list is sorted
                    // whatever order the record used.
                    this.addConstraint(new ConstraintEntry(new CellRange(startRow, startCol, endRow, endCol), (Integer) record[i + 1], value));
                }
            }

            return true;
        }
        return false;
    }

    /**
     * Returns every Formula found in the stored record, in slot order: the objective, variables,
     * constraint ranges and constraint values. It returns null when the sheet has no record, the
     * record is empty, or no slot holds a Formula.
     */
    public static Vector getStoredFormulas(SheetModel sheet) {
        Vector formulas = null;
        Object attribute = sheet.getAttribute(210, 5);
        if (attribute instanceof int[]) {
            Object[] record = sheet.getRecordTable().getRecord(((int[]) attribute)[0]);
            if (record == null || record.length == 0) {
                return null;
            }

            for (int i = 0; i < record.length; ++i) {
                if (record[i] instanceof Formula) {
                    if (formulas == null) {
                        formulas = new Vector();
                    }

                    formulas.add(record[i]);
                }
            }
        }

        return formulas;
    }

    /**
     * Rewrites variableText from variableCellList as absolute references joined by commas, for
     * example one text for A1 and one for B2:B4 separated by a comma. An empty list gives an empty
     * string.
     */
    private void updateVariableText() {
        int size = this.variableCellList.size();
        if (size > 0) {
            this.textBuffer.setLength(0);
            // Six characters per range is only a starting size; the buffer grows if the references
            // are longer.
            this.textBuffer.ensureCapacity(6 * size);

            for (int i = 0; i < size; ++i) {
                CellRange range = (CellRange) this.variableCellList.get(i);
                this.cellRefHelper.reset();
                this.cellRefHelper.startRow = range.getStartRow();
                this.cellRefHelper.startCol = range.getStartColumn();
                this.cellRefHelper.startRowAbsolute = true;
                this.cellRefHelper.startColAbsolute = true;
                int endRow = range.getEndRow();
                int endCol = range.getEndColumn();
                // End coordinates are set only for a real area; a one-cell range keeps the reset
                // end, so areaText writes a single cell rather than A1:A1.
                if (endRow != this.cellRefHelper.startRow || endCol != this.cellRefHelper.startCol) {
                    this.cellRefHelper.endRow = endRow;
                    this.cellRefHelper.endCol = endCol;
                    this.cellRefHelper.endRowAbsolute = true;
                    this.cellRefHelper.endColAbsolute = true;
                }

                this.textBuffer.append(FormulaWriter.areaText(this.cellRefHelper, this.sheet, this.baseRow, this.baseCol));
                this.textBuffer.append(',');
            }

            // Drops the trailing comma added after the last range; the buffer is never empty here
            // because size is above zero.
            this.textBuffer.deleteCharAt(this.textBuffer.length() - 1);
            this.variableText = this.textBuffer.toString();
        } else {
            this.variableText = "";
        }
    }

    /**
     * Returns the text for a constraint range. A defined name covering exactly these four
     * coordinates is preferred, and otherwise an absolute cell or area reference relative to the
     * base cell is written. The result also comes back through textBuffer, which the next builder
     * call overwrites.
     */
    protected String cellRefText(CellRange range) {
        this.textBuffer.setLength(0);
        PrintRangeManager manager = PrintRangeManager.forContext(this.sheetRef);
        // Without a PrintRangeManager for the workbook there are no names to look up, and the
        // reference form is used.
        String name = manager != null ? manager.nameAt(this.sheet, range.getStartRow(), range.getStartColumn(), range.getEndRow(), range.getEndColumn()) : null;
        if (name != null) {
            this.textBuffer.append(name);
        } else {
            this.cellRefHelper.reset();
            this.cellRefHelper.startRow = range.getStartRow();
            this.cellRefHelper.startCol = range.getStartColumn();
            this.cellRefHelper.startRowAbsolute = true;
            this.cellRefHelper.startColAbsolute = true;
            int endRow = range.getEndRow();
            int endCol = range.getEndColumn();
            if (endRow != this.cellRefHelper.startRow || endCol != this.cellRefHelper.startCol) {
                this.cellRefHelper.endRow = endRow;
                this.cellRefHelper.endCol = endCol;
                this.cellRefHelper.endRowAbsolute = true;
                this.cellRefHelper.endColAbsolute = true;
            }

            this.textBuffer.append(FormulaWriter.areaText(this.cellRefHelper, this.sheet, this.baseRow, this.baseCol));
        }

        return this.textBuffer.toString();
    }

    /**
     * Resolves an external-reference index to a sheet. The entry holds a workbook in element 0 and
     * an int[] of first and last sheet in element 1, and a sheet is returned only when both are
     * the same non-negative index. Anything else gives null, which never equals this.sheet in
     * fixSheetReferences.
     */
    private SheetModel findSheetByIndex(int index) {
        SheetModel result = null;
        Object[] reference = this.sheetRef.getExternalReference(index);
        if (reference != null && reference[0] != null) {
            Workbook book = (Workbook) reference[0];
            int[] sheetRange = (int[]) reference[1];
            int sheetIndex = sheetRange[0];
            if (sheetIndex == sheetRange[1] && sheetIndex >= 0) {
                result = book.getSheet((byte) 0, sheetIndex);
            }
        }

        return result;
    }

    // references that point back to this sheet become plain local references
    private void fixSheetReferences(Formula formula) {
        // Replacements are written back into the array returned by getTokens, while tokens that
        // name other sheets, or sheet spans, are left as they are.
        CellValue[] tokens = formula.getTokens();
        int length = tokens.length;

        for (int i = 0; i < length; ++i) {
            CellValue token = tokens[i];
            if (token instanceof SheetRef) {
                SheetRef ref = (SheetRef) token;
                if (this.findSheetByIndex(ref.externalIndex) == this.sheet) {
                    // The local token keeps the same row, column and relative flags, so only the
                    // sheet qualifier disappears from the written text.
                    tokens[i] = new NumberCell(ref.row, ref.col, ref.rowRelative, ref.colRelative);
                }
            } else if (token instanceof SheetArea) {
                SheetArea area = (SheetArea) token;
                if (this.findSheetByIndex(area.externalIndex) == this.sheet) {
                    tokens[i] = new SheetRangeValue(area.startRow, area.startCol, area.endRow, area.endCol,
                            area.startRowRelative, area.startColRelative, area.endRowRelative, area.endColRelative);
                }
            }
        }
    }

    /**
     * Drops the first character of the writer's text, the leading '=', so callers can add their
     * own prefix or operator.
     */
    private String formulaText(Formula formula) {
        return FormulaWriter.formulaText(formula, this.sheet, this.baseRow, this.baseCol).substring(1);
    }

    /**
     * Builds '=' plus the constraint's right-hand side. Types 0 to 2 show the stored value
     * formula, type 3 shows the same fixed text that parseConstraint accepts as a type 3 value,
     * and any other type shows a second fixed text.
     */
    protected String relationText(ConstraintEntry entry) {
        this.textBuffer.setLength(0);
        this.textBuffer.append('=');
        int type = entry.getType();
        if (type <= 2) {
            Formula value = entry.getValue();
            this.textBuffer.append(this.formulaText(value));
        } else if (type == 3) {
            this.textBuffer.append("\u6574\u6570");
        } else {
            this.textBuffer.append("\u4e8c\u8fdb\u5236");
        }

        return this.textBuffer.toString();
    }

    /**
     * Example: type 2 with value 10 gives ">= 10". Types 3 and up are shown with "=" followed by
     * their fixed text instead of a formula.
     */
    protected String operatorText(ConstraintEntry entry) {
        this.textBuffer.setLength(0);
        int type = entry.getType();
        switch (type) {
            case 0:
                this.textBuffer.append("<=");
                break;
            case 1:
                this.textBuffer.append("=");
                break;
            case 2:
                this.textBuffer.append(">=");
                break;
            default:
                this.textBuffer.append("=");
                break;
        }

        this.textBuffer.append(' ');
        if (type <= 2) {
            Formula value = entry.getValue();
            this.textBuffer.append(this.formulaText(value));
        } else if (type == 3) {
            this.textBuffer.append("\u6574\u6570");
        } else {
            this.textBuffer.append("\u4e8c\u8fdb\u5236");
        }

        return this.textBuffer.toString();
    }

    protected String constraintText(ConstraintEntry entry) {
        // cellRefText and operatorText both clear textBuffer, so each result is kept in a local
        // String before the buffer is rebuilt with the two joined by a space.
        String cellText = this.cellRefText(entry.getRange());
        String operator = this.operatorText(entry);
        this.textBuffer.setLength(0);
        this.textBuffer.append(cellText);
        this.textBuffer.append(' ');
        this.textBuffer.append(operator);
        return this.textBuffer.toString();
    }

    // packs the variable, target value and objective states into one int, a byte each
    protected int checkSettings() {
        // Variables take bits 16-23, the target state bits 8-15 and the objective bits 0-7.
        // Example: variables fine (0), target text "abc" (5), objective empty (9) gives ((0 << 8 |
        // 5) << 8) | 9 = 1289. The calls also rebuild variableCellList, set objectiveRow/Col and
        // may update targetValue.
        int result = this.checkVariables() << 8;
        // 5 stays when the target text does not evaluate to a number, including NaN results and
        // exceptions; 9 means no target text at all.
        int targetState = 5;
        if (this.targetText != null && !"".equals(this.targetText)) {
            try {
                double value = FormulaEvaluator.evaluateNumber(this.targetText, this.sheet);
                if (!Double.isNaN(value)) {
                    targetState = 0;
                    this.targetValue = value;
                }
            } catch (Exception e) {
            }
        } else {
            targetState = 9;
        }

        return (result | targetState) << 8 | this.checkObjective();
    }

    /**
     * Resolves objectiveFormula to one cell of this sheet and stores its coordinates. It returns 9
     * for an empty objective, 3 for any text that cannot be used, and 0 on success.
     */
    private byte checkObjective() {
        String text = this.objectiveFormula;
        String resolved = PrintRangeManager.qualifyName(this.sheetRef, text);
        if (!"".equals(resolved)) {
            text = resolved;
        }

        // The emptiness test uses the raw field, not the name-qualified text, so only a blank
        // entry gives 9.
        if (this.objectiveFormula != null && !"".equals(this.objectiveFormula)) {
            CellRef ref = CellRefParser.parseRefDefault(text, this.sheet);
            // checkTargetCell returns 2 for bad references and 3 for areas, and both are reported
            // to the caller as 3.
            if (this.checkTargetCell(this.sheet, ref) == 0) {
                this.objectiveRow = ref.startRow;
                this.objectiveCol = ref.startCol;
                return 0;
            }
            return 3;
        }
        return 9;
    }

    /**
     * Accepts only a reference that parses without error text and names this sheet, either
     * implicitly or through an open workbook. It returns 2 for parse errors, another sheet or a
     * missing workbook, 3 when the reference covers more than one cell, and 0 otherwise.
     */
    private byte checkTargetCell(SheetModel sheet, CellRef ref) {
        if (ref == null) {
            return 2;
        }
        if (ref.errorText != "") {
            return 2;
        }
        DocumentManager documents = sheet.getApplication().getMainControl().getDocumentManager();
        // A reference with no sheet part reports -1 and is treated as pointing at the current
        // sheet.
        int sheetIndex = ref.getStartSheet(documents);
        if (sheetIndex == -1) {
            sheetIndex = sheet.getIndex();
        }

        // The key joins book path and book name; the empty string means the reference did not name
        // a workbook.
        String bookKey = String.valueOf(ref.bookPath) + ref.bookName;
        if ("".equals(bookKey)) {
            if (sheetIndex != sheet.getIndex()) {
                return 2;
            }
        } else {
            DocumentEntry entry = documents.findDocument(bookKey);
            Workbook book = entry != null ? entry.getWorkbook() : null;
            if (book == null) {
                return 2;
            }

            if (book.getSheetAt(sheetIndex) != sheet) {
                return 2;
            }
        }

        if (!isCellInBounds(documents, ref)) {
            return 3;
        }
        return 0;
    }

    /**
     * True only when no end coordinate lies past its start. An unset end of -1 passes, so A1 is
     * accepted and A1:B2 is rejected.
     */
    private static boolean isCellInBounds(DocumentManager documents, CellRef ref) {
        if (ref.getEndSheet(documents) <= ref.getStartSheet(documents) && ref.endRow <= ref.startRow && ref.endCol <= ref.startCol) {
            return true;
        }
        return false;
    }

    /**
     * Parses variableText as one or more references and rebuilds variableCellList from them. It
     * returns 9 for empty text, 6 for any parse failure or a reference outside this sheet, and 0
     * on success; a leading '=' is optional.
     */
    private byte checkVariables() {
        if (this.variableText != null && !"".equals(this.variableText)) {
            String text;
            if (this.variableText.startsWith("=")) {
                text = this.variableText;
            } else {
                text = "=" + this.variableText;
            }

            Formula formula;
            try {
                // The strict variant is used here, and both a null result and a FormulaException
                // count as failure.
                formula = FormulaEvaluator.evalRefsStrict(text, this.sheet, this.baseRow, this.baseCol);
                if (formula == null) {
                    return 6;
                }
            } catch (FormulaException e) {
                return 6;
            }

            CellRef[] refs = FormulaCalculator.getReferences(formula, this.sheet, this.baseRow, this.baseCol);
            int length = refs.length;
            if (length == 0) {
                return 6;
            }
            // The list is cleared only after the text has parsed; a later bad reference returns 6
            // with the earlier ranges already added.
            this.variableCellList.clear();

            for (int i = 0; i < length; ++i) {
                CellRef ref = refs[i];
                if (ref == null) {
                    return 6;
                }

                if (this.checkConstraintCell(this.sheet, ref) != 0) {
                    return 6;
                }

                int startRow = ref.startRow;
                int endRow = ref.endRow;
                int startCol = ref.startCol;
                int endCol = ref.endCol;
                // -1 ends mean a single cell, so "C4" becomes the range C4:C4.
                int lastRow = endRow == -1 ? startRow : endRow;
                int lastCol = endCol == -1 ? startCol : endCol;
                this.variableCellList.add(new CellRange(startRow, startCol, lastRow, lastCol));
            }

            return 0;
        }
        return 9;
    }

    /**
     * Unlike checkTargetCell it allows areas. It returns 1 for no reference, 2 for error text or a
     * workbook that is not open, 3 when the reference points at another sheet, and 0 otherwise.
     */
    private byte checkConstraintCell(SheetModel sheet, CellRef ref) {
        if (ref == null) {
            return 1;
        }
        if (ref.errorText != "") {
            return 2;
        }
        String bookKey = String.valueOf(ref.bookPath) + ref.bookName;
        DocumentManager documents = sheet.getApplication().getMainControl().getDocumentManager();
        if (!"".equals(bookKey)) {
            DocumentEntry entry = documents.findDocument(bookKey);
            if (entry == null) {
                return 2;
            }

            Workbook book = entry.getWorkbook();
            if (book == null) {
                return 2;
            }

            if (book.getSheetAt(ref.getStartSheet(documents)) != sheet) {
                return 3;
            }
        } else if (ref.getStartSheet(documents) != -1 && ref.getStartSheet(documents) != sheet.getIndex()) {
            return 3;
        }

        return 0;
    }

    /**
     * Run after checkSettings, which sets objectiveRow/Col and variableCellList. It returns 4 when
     * the objective cell is unusable, otherwise the checkVariableCells code: 0 with
     * variableCellKeys filled, 2, 8 or -1.
     */
    protected int validateModel() {
        if (!this.hasObjectiveFormula()) {
            return 4;
        }
        return this.checkVariableCells();
    }

    /**
     * True when the objective cell holds a formula whose type is not 3, or when the objective cell
     * lies inside one of the variable ranges.
     */
    private boolean hasObjectiveFormula() {
        Object value = this.sheet.getCellValue(this.objectiveRow, this.objectiveCol);
        if (value instanceof Formula && ((Formula) value).getType() != 3) {
            return true;
        }
        for (int i = this.variableCellList.size() - 1; i >= 0; --i) {
            if (((CellRange) this.variableCellList.get(i)).contains(this.objectiveRow, this.objectiveCol)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Counts distinct variable cells across possibly overlapping ranges and packs them into
     * variableCellKeys. A locked range, a pivot table in a range, or a cell holding a formula of
     * type 2 or 3 gives -1; more than 400 cells gives 8; none gives 2. Example: A1:A3 with A2:A5
     * counts 5 cells, not 7.
     */
    private int checkVariableCells() {
        int cellCount = 0;
        LongSet keys = new LongSet(400);

        for (int i = this.variableCellList.size() - 1; i >= 0; --i) {
            CellRange range = (CellRange) this.variableCellList.get(i);
            int startRow = range.getStartRow();
            int startCol = range.getStartColumn();
            int endRow = range.getEndRow();
            int endCol = range.getEndColumn();
            // These checks cover the whole range and run before any cell in it is counted.
            if (DoorLayoutUtil.isRangeLocked(this.sheet, startRow, startCol, endRow, endCol)) {
                return -1;
            }

            if (SheetHitUtil.hasPivotTable(this.sheet, startRow, startCol, endRow, endCol)) {
                return -1;
            }

            for (int row = startRow; row <= endRow; ++row) {
                for (int col = startCol; col <= endCol; ++col) {
                    // The same packing findVariableCells and createReport undo with key >>> 32 for
                    // the row and an int cast for the column.
                    long key = (long) row << 32 | col;
                    if (!keys.contains(key)) {
                        Object value = this.sheet.getCellValue(row, col);
                        if (value instanceof Formula) {
                            Formula formula = (Formula) value;
                            if (formula.getType() == 3 || formula.getType() == 2) {
                                return -1;
                            }
                        }

                        // The count grows only for cells not yet in the set, so overlaps do not
                        // use up the 400-cell limit.
                        if (++cellCount > 400) {
                            return 8;
                        }

                        keys.add(key);
                    }
                }
            }
        }

        // Reached only when no range contained any cell, for example an empty variable list.
        if (cellCount == 0) {
            return 2;
        }
        // Assigned only on full success; each failing return leaves the previous keys in place.
        this.variableCellKeys = keys.toArray();
        return 0;
    }

    /**
     * Classifies a precedent for findVariableCells. 1 is a formula that is not type 3 and lacks
     * flag 256 (walk into it), 0 is a type 3 formula or one already flagged (ignore), 2 is a
     * constant (variable candidate), and 3 is an empty cell.
     */
    private int cellState(SheetModel sheet, int row, int col) {
        Object value = sheet.getCellValue(row, col);
        if (value instanceof Formula) {
            Formula formula = (Formula) value;
            if (formula.getType() != 3 && !formula.hasFlag(256)) {
                return 1;
            }
            return 0;
        }
        if (value != null) {
            return 2;
        }
        return 3;
    }

    /**
     * True when every cell of the rectangle lies in some variable range. The cost is rows ×
     * columns × ranges, and it returns at the first uncovered cell.
     */
    private boolean allCellsCovered(int startRow, int startCol, int endRow, int endCol) {
        for (int row = startRow; row <= endRow; ++row) {
            for (int col = startCol; col <= endCol; ++col) {
                boolean covered = false;

                for (int i = this.variableCellList.size() - 1; i >= 0; --i) {
                    if (((CellRange) this.variableCellList.get(i)).contains(row, col)) {
                        covered = true;
                        break;
                    }
                }

                if (!covered) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Checks one constraint given as cell text, type and value text, and on success fills
     * constraintTemplate and returns 0. It returns 10 for missing or unusable cell text, 13 or 14
     * when an integer or binary range is not made only of variable cells, 11 for a missing or
     * unparsable value, and 12 when the value's shape does not fit the range.
     */
    protected int parseConstraint(String cellText, int type, String valueText) {
        if (cellText != null && !"".equals(cellText)) {
            // Only one leading equals character is removed, in either of the two forms tested.
            if (cellText.startsWith("=") || cellText.startsWith("\uff1d")) {
                cellText = cellText.substring(1);
            }

            String resolved = PrintRangeManager.qualifyName(this.sheetRef, cellText);
            if (!"".equals(resolved)) {
                cellText = resolved;
            }

            CellRef ref = CellRefParser.parseRefDefault(cellText, this.sheet);
            byte state = this.checkConstraintCell(this.sheet, ref);
            // checkConstraintCell returns only 0 to 3, so this branch runs exactly when it
            // returned 0.
            if (state != 1 && state != 2 && state != 3) {
                int startRow = ref.startRow;
                int startCol = ref.startCol;
                int endRow = ref.endRow;
                int endCol = ref.endCol;
                if (endRow == -1) {
                    endRow = startRow;
                }

                if (endCol == -1) {
                    endCol = startCol;
                }

                // Integer (type 3) and binary (type 4) constraints apply only to cells already
                // chosen as variables.
                if (type == 3) {
                    if (!this.allCellsCovered(startRow, startCol, endRow, endCol)) {
                        return 13;
                    }
                } else if (type == 4 && !this.allCellsCovered(startRow, startCol, endRow, endCol)) {
                    return 14;
                }

                if (valueText != null && !"".equals(valueText)) {
                    if (!valueText.startsWith("=")) {
                        valueText = "=".concat(valueText);
                    }

                    Formula value = FormulaEvaluator.evaluateRefs(valueText, this.sheet, this.baseRow, this.baseCol);
                    if (value == null) {
                        return 11;
                    }

                    String binaryText = "=".concat("\u4e8c\u8fdb\u5236");
                    String integerText = "=".concat("\u6574\u6570");
                    // The fixed integer or binary text is accepted as it is and skips the shape
                    // check below.
                    if (type == 3 && valueText.compareTo(integerText) == 0 || type == 4 && valueText.compareTo(binaryText) == 0) {
                        this.constraintTemplate.setRange(new CellRange(startRow, startCol, endRow, endCol));
                        this.constraintTemplate.setType(type);
                        this.constraintTemplate.setValue(value);
                        return 0;
                    }

                    // pendingCells is cleared first because it is reused across calls.
                    this.pendingCells.clear();
                    FormulaCalculator.collectValues(value, this.sheet, this.baseRow, this.baseCol, this.pendingCells);
                    int size = this.pendingCells.size();
                    // A single collected item is refused only when it is a CellValue. Otherwise
                    // the item count must equal the range's cell count: for A1:B2, four items pass
                    // and three give 12, and an empty collection fails too.
                    if (size == 1) {
                        if (this.pendingCells.get(0) instanceof CellValue) {
                            return 12;
                        }
                    } else if ((endRow - startRow + 1) * (endCol - startCol + 1) != size) {
                        return 12;
                    }

                    this.constraintTemplate.setRange(new CellRange(startRow, startCol, endRow, endCol));
                    this.constraintTemplate.setType(type);
                    this.constraintTemplate.setValue(value);
                    return 0;
                }
                // A valid cell range but empty value text.
                return 11;
            }
            return 10;
        }
        return 10;
    }

    // inserts the entry so that the list stays sorted by display text
    public int addConstraint(ConstraintEntry entry) {
        int size = this.constraintList.size();
        String text = this.constraintText(entry);

        int index;
        // Linear scan that stops at the first entry whose text sorts after the new one, so entries
        // with equal text keep their insertion order. The cost is one constraintText call per
        // existing entry.
        for (index = 0; index < size && this.compareText(text, this.constraintText((ConstraintEntry) this.constraintList.get(index))) >= 0; ++index) {
        }

        this.constraintList.add(index, entry);
        return index;
    }

    /**
     * Compares UTF-16 code units in order, and when one string is a prefix of the other the
     * shorter sorts first. The sign of the result is the same as String.compareTo.
     */
    public int compareText(String first, String second) {
        int firstLength = first.length();
        int secondLength = second.length();
        int length = Math.min(firstLength, secondLength);

        for (int i = 0; i < length; ++i) {
            int result = new Character(first.charAt(i)).compareTo(new Character(second.charAt(i)));
            if (result != 0) {
                return result;
            }
        }

        return firstLength - secondLength;
    }

    /**
     * The index refers to the sorted display order that addConstraint maintains.
     */
    public void removeConstraint(int index) {
        this.constraintList.remove(index);
    }

    /**
     * Describes a one-column area starting two rows below the base cell and ending constraints + 4
     * rows below it. With 2 constraints that is rows base+2 to base+6, five cells: objective,
     * variables, two constraints and options, as writeModel needs.
     */
    public String modelAreaText() {
        int count = this.constraintList == null ? 0 : this.constraintList.size();
        count += 4;
        this.cellRefHelper.reset();
        this.cellRefHelper.startRow = this.baseRow + 2;
        this.cellRefHelper.startCol = this.baseCol;
        this.cellRefHelper.endRow = this.baseRow + count;
        this.cellRefHelper.endCol = this.baseCol;
        this.cellRefHelper.startRowAbsolute = true;
        this.cellRefHelper.startColAbsolute = true;
        this.cellRefHelper.endRowAbsolute = true;
        this.cellRefHelper.endColAbsolute = true;
        return FormulaWriter.areaText(this.cellRefHelper, this.sheet, this.baseRow, this.baseCol);
    }

    /**
     * Ends set to -1 keep it a single absolute cell reference to the base cell.
     */
    public String objectiveRefText() {
        this.cellRefHelper.reset();
        this.cellRefHelper.startRow = this.baseRow;
        this.cellRefHelper.startCol = this.baseCol;
        this.cellRefHelper.endRow = -1;
        this.cellRefHelper.endCol = -1;
        this.cellRefHelper.startRowAbsolute = true;
        this.cellRefHelper.startColAbsolute = true;
        this.cellRefHelper.endRowAbsolute = true;
        this.cellRefHelper.endColAbsolute = true;
        return FormulaWriter.areaText(this.cellRefHelper, this.sheet, this.baseRow, this.baseCol);
    }

    // walks the precedents of the objective cell and collects the non-formula cells as variables
    protected int findVariableCells() {
        // Returns 7 for an empty objective, 3 for an unusable one, 2 when the objective holds no
        // formula or no variable was found, and 0 otherwise. variableText is rewritten from the
        // resulting list on every path that reaches the walk.
        byte objectiveState = this.checkObjective();
        if (objectiveState == 9) {
            return 7;
        }
        if (objectiveState == 3) {
            return 3;
        }
        if (!this.hasObjectiveFormula()) {
            return 2;
        }
        Workbook book = this.sheet.getWorkbook();
        String bookName = book.getName();
        LongSet pending = new LongSet();
        // Work set of packed cell keys, seeded with the objective cell.
        pending.add((long) this.objectiveRow << 32 | this.objectiveCol);
        Vector references = new Vector();
        this.variableCellList.clear();
        int addedCount = 0;
        int emptyCount = 0;
        int emptyRow = 0;
        int emptyCol = 0;
        ArrayList visited = new ArrayList();

        while (!pending.isEmpty()) {
            long key = pending.poll();
            int row = (int) (key >>> 32);
            int col = (int) key;
            Object cellValue = this.sheet.getCellValue(row, col);
            if (!(cellValue instanceof Formula)) {
                continue;
            }
            Formula formula = (Formula) cellValue;
            // Flag 256 makes cellState report this formula as already visited, so cycles and
            // shared precedents are walked once. Every flagged formula is recorded so the flag can
            // be cleared after the loop.
            formula.setFlag(true, 256);
            visited.add(formula);
            references.clear();
            ReferenceUtil.collectRefs(book, this.sheet, row, col, formula, references);
            int size = references.size();

            for (int i = 0; i < size; ++i) {
                Object reference = references.get(i);
                if (reference instanceof RefToken) {
                    RefToken token = (RefToken) reference;
                    // Only single-cell references into this workbook and this sheet are followed.
                    if (token.getBookName() == bookName && token.getSheetIndex() == this.sheet.getIndex()) {
                        int refRow = token.getRow();
                        int refCol = token.getColumn();
                        switch (this.cellState(this.sheet, refRow, refCol)) {
                            case 1:
                                pending.add((long) refRow << 32 | refCol);
                                break;
                            case 2:
                                if (this.addVariableCell(refRow, refCol)) {
                                    addedCount++;
                                }
                                break;
                            case 3:
                                emptyCount++;
                                emptyRow = refRow;
                                emptyCol = refCol;
                                break;
                            default:
                                break;
                        }
                    }
                } else {
                    Area area = (Area) reference;
                    if (area.bookName == bookName) {
                        int firstSheet = ((app.ref.RangeRefEntry) area).firstSheet;
                        int lastSheet = ((app.ref.RangeRefEntry) area).lastSheet;
                        // Sheet bounds may come reversed; after swapping, the area counts only if
                        // this sheet's index falls inside them.
                        if (lastSheet < firstSheet) {
                            int swap = lastSheet;
                            lastSheet = firstSheet;
                            firstSheet = swap;
                        }

                        int sheetIndex = book.getSheetIndex(this.sheet);
                        if (firstSheet <= sheetIndex && sheetIndex <= lastSheet) {
                            int startRow = area.startRow;
                            int startCol = area.startCol;
                            int endRow = area.endRow;
                            int endCol = area.endCol;

                            // Area cells are visited from the bottom-right corner back to the
                            // top-left.
                            for (int areaRow = endRow; areaRow >= startRow; --areaRow) {
                                for (int areaCol = endCol; areaCol >= startCol; --areaCol) {
                                    switch (this.cellState(this.sheet, areaRow, areaCol)) {
                                        case 1:
                                            pending.add((long) areaRow << 32 | areaCol);
                                            break;
                                        case 2:
                                            if (this.addVariableCell(areaRow, areaCol)) {
                                                addedCount++;
                                            }
                                            break;
                                        case 3:
                                            emptyCount++;
                                            emptyRow = areaRow;
                                            emptyCol = areaCol;
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Clears flag 256 on every formula flagged during the walk; there are no returns inside
        // the loop, so this always runs after a walk.
        int visitedCount = visited.size();

        for (int i = 0; i < visitedCount; ++i) {
            ((Formula) visited.get(i)).setFlag(false, 256);
        }

        visited.clear();
        // Fallback when no constants were found: exactly one empty-cell reference becomes the
        // variable. Example: objective =A1+2 with A1 empty gives variable A1 and returns 0.
        // Because emptyCount counts references rather than distinct cells, A1 referenced twice
        // does not qualify.
        if (this.variableCellList.isEmpty() && emptyCount == 1) {
            this.variableCellList.add(new CellRange(emptyRow, emptyCol, emptyRow, emptyCol));
            addedCount = 1;
        }

        this.updateVariableText();
        if (addedCount == 0) {
            return 2;
        }
        return 0;
    }

    /**
     * Adds one cell to variableCellList, keeping the list compact. A cell already covered returns
     * false; otherwise it extends the first adjacent range and keeps absorbing neighbours, or is
     * appended as a new one-cell range. Example: with A1:A2 and A4 present, adding A3 grows A1:A2
     * to A1:A3, which then absorbs A4 to give A1:A4.
     */
    private boolean addVariableCell(int row, int col) {
        int size = this.variableCellList.size();

        for (int i = size - 1; i >= 0; --i) {
            if (((CellRange) this.variableCellList.get(i)).contains(row, col)) {
                return false;
            }
        }

        CellRange merged = null;
        CellRange cell = new CellRange(row, col, row, col);
        boolean joined = false;

        // Ranges are tried in list order, and only the first adjacent one is grown.
        for (int i = 0; i < size; ++i) {
            merged = (CellRange) this.variableCellList.get(i);
            if (this.mergeRange(merged, cell)) {
                joined = true;
                break;
            }
        }

        if (joined) {
            // keeps absorbing neighbouring ranges into the grown one
            boolean changed;
            do {
                changed = false;

                // merged is still in the list, but a range is never adjacent to itself, so it is
                // not removed. Each pass removes at most one range, and the loop ends when a pass
                // finds nothing to merge.
                for (int i = this.variableCellList.size() - 1; i >= 0; --i) {
                    if (this.mergeRange(merged, (CellRange) this.variableCellList.get(i))) {
                        this.variableCellList.remove(i);
                        changed = true;
                        break;
                    }
                }
            } while (changed);

            return true;
        }
        this.variableCellList.add(cell);
        return true;
    }

    /**
     * Joins other into target only when they share exactly the same row span and touch side by
     * side, or the same column span and touch vertically. Target grows in place and other is left
     * unchanged. Example: A1:A3 and B1:B3 become A1:B3, while A1:A3 and B1:B2 are not joined.
     */
    private boolean mergeRange(CellRange target, CellRange other) {
        int startRow = target.getStartRow();
        int startCol = target.getStartColumn();
        int endRow = target.getEndRow();
        int endCol = target.getEndColumn();
        int otherStartRow = other.getStartRow();
        int otherStartCol = other.getStartColumn();
        int otherEndRow = other.getEndRow();
        int otherEndCol = other.getEndColumn();
        if (startRow == otherStartRow && endRow == otherEndRow) {
            if (otherEndCol + 1 == startCol) {
                target.setStartColumn(otherStartCol);
                return true;
            }

            if (endCol + 1 == otherStartCol) {
                target.setEndColumn(otherEndCol);
                return true;
            }
        }

        if (startCol == otherStartCol && endCol == otherEndCol) {
            if (otherEndRow + 1 == startRow) {
                target.setStartRow(otherStartRow);
                return true;
            }

            if (endRow + 1 == otherStartRow) {
                target.setEndRow(otherEndRow);
                return true;
            }
        }

        return false;
    }

    /**
     * Needs objectiveRow/Col and variableCellKeys from a successful validateModel, since the keys
     * stay null until then. The engine's initial result and values are kept for createReport.
     */
    SolverEngine createEngine() {
        this.engine = new SolverEngine(this.sheet, this.objectiveRow, this.objectiveCol, this.variableCellKeys, false);
        this.objectiveResult = this.engine.getInitialResult();
        this.solutionValues = this.engine.getInitialValues();
        return this.engine;
    }

    /**
     * Leaves textBuffer empty when there is no objective, and writeModel then writes nothing for
     * that slot. Example: mode 2 with objective A1 and target 10 gives "=A1=10", and mode 0 gives
     * "=" + maxFunctionName + "(A1)".
     */
    private void buildObjectiveFormula() {
        this.textBuffer.setLength(0);
        if (this.objectiveFormula != null && !"".equals(this.objectiveFormula)) {
            this.textBuffer.append('=');
            if (this.targetMode == 2) {
                this.textBuffer.append(this.objectiveFormula);
                this.textBuffer.append('=');
                this.textBuffer.append(this.targetText);
            } else {
                if (this.targetMode == 0) {
                    this.textBuffer.append(this.maxFunctionName);
                } else {
                    this.textBuffer.append(this.minFunctionName);
                }

                this.textBuffer.append('(');
                this.textBuffer.append(this.objectiveFormula);
                this.textBuffer.append(')');
            }
        }
    }

    /**
     * Gives "=" + variableFunctionName + "(" + variableText + ")", or an empty buffer when there
     * is no variable text.
     */
    private void buildVariablesFormula() {
        this.textBuffer.setLength(0);
        if (this.variableText != null && !"".equals(this.variableText)) {
            this.textBuffer.append('=');
            this.textBuffer.append(this.variableFunctionName);
            this.textBuffer.append('(');
            this.textBuffer.append(this.variableText);
            this.textBuffer.append(')');
        }
    }

    // returns true when the constraint covers more than one cell
    private boolean buildConstraintFormula(int index) {
        // Writes the constraint as one formula relative to the base cell.
        this.textBuffer.setLength(0);
        this.textBuffer.append('=');
        ConstraintEntry entry = (ConstraintEntry) this.constraintList.get(index);
        CellRange range = entry.getRange();
        this.cellRefHelper.reset();
        this.cellRefHelper.startRow = range.getStartRow();
        this.cellRefHelper.startCol = range.getStartColumn();
        this.cellRefHelper.startRowAbsolute = true;
        this.cellRefHelper.startColAbsolute = true;
        int endRow = range.getEndRow();
        int endCol = range.getEndColumn();
        if (endRow != this.cellRefHelper.startRow || endCol != this.cellRefHelper.startCol) {
            this.cellRefHelper.endRow = endRow;
            this.cellRefHelper.endCol = endCol;
            this.cellRefHelper.endRowAbsolute = true;
            this.cellRefHelper.endColAbsolute = true;
        }

        // True as soon as the range extends past its first row or column, for example A1:A3;
        // writeModel then stores the formula as type 2.
        boolean multipleCells = endRow > this.cellRefHelper.startRow || endCol > this.cellRefHelper.startCol;
        String areaText = FormulaWriter.areaText(this.cellRefHelper, this.sheet, this.baseRow, this.baseCol);
        int type = entry.getType();
        // Type 4 adds no prefix here; its whole formula is built in the final branch below.
        switch (type) {
            case 0:
                this.textBuffer.append(areaText);
                this.textBuffer.append("<=");
                break;
            case 1:
            case 3:
                this.textBuffer.append(areaText);
                this.textBuffer.append("=");
                break;
            case 2:
                this.textBuffer.append(areaText);
                this.textBuffer.append(">=");
                break;
            default:
                break;
        }

        // Types 3 and 4 ignore the stored value and are written in fixed forms that readModel
        // recognises: area=integerFunctionName(area), and (area=0)+(area=1)=1.
        if (type <= 2) {
            String valueText = this.formulaText(entry.getValue());
            this.textBuffer.append(valueText);
        } else if (type == 3) {
            this.textBuffer.append(ValueUtil.getFunctionName(440));
            this.textBuffer.append('(');
            this.textBuffer.append(areaText);
            this.textBuffer.append(')');
        } else {
            this.textBuffer.append('(');
            this.textBuffer.append(areaText);
            this.textBuffer.append("=0)+(");
            this.textBuffer.append(areaText);
            this.textBuffer.append("=1)=1");
        }

        return multipleCells;
    }

    /**
     * Splits getDigitCounts into its upper and lower 16-bit counts. Plain notation is used when
     * both stay within 16, and scientific notation otherwise, with the minus sign written here
     * before appendScientific.
     */
    protected String formatNumber(double value) {
        StringBuffer buffer = new StringBuffer(25);
        int digitInfo = NumberFormatter.getDigitCounts(value);
        int highPart = digitInfo >> 16;
        short lowPart = (short) digitInfo;
        if (lowPart <= 16 && highPart - lowPart <= 16) {
            NumberFormatter.appendPlain(buffer, value);
        } else {
            if (value < 0.0) {
                buffer.append('-');
            }

            NumberFormatter.appendScientific(buffer, value, 2, highPart - 1, 0, 0, false);
        }

        return buffer.toString();
    }

    /**
     * Builds a 12-item array constant in the order readModel parses back: iterations, retries,
     * precision, scale × 0.01, flags 1, 8 and 4, three "1"/"2" items from bits 0x10 to 0x40,
     * tolerance, and flag 2. Example: the defaults give 100, 100, then precision, 0.05, FALSE,
     * FALSE, FALSE, 1, 1, 1, tolerance and FALSE.
     */
    private void buildOptionsFormula() {
        this.textBuffer.setLength(0);
        this.textBuffer.append("={");
        ArrayList parts = new ArrayList(12);
        parts.add(Integer.toString(this.maxIterations));
        parts.add(Integer.toString(this.maxRetries));
        parts.add(this.formatNumber(this.precision));
        parts.add(this.formatNumber(this.scaleFactor * 0.01));
        parts.add((this.solverOptions & 1) != 0 ? this.trueText : this.falseText);
        parts.add((this.solverOptions & 8) != 0 ? this.trueText : this.falseText);
        parts.add((this.solverOptions & 4) != 0 ? this.trueText : this.falseText);
        // Bits 4 to 6 are shifted down and read one at a time, lowest first, giving items 8 to 10.
        byte passFlags = (byte) (this.solverOptions >> 4);

        for (int i = 0; i < 3; ++i) {
            parts.add((passFlags & 1) == 0 ? "1" : "2");
            passFlags >>= 1;
        }

        parts.add(this.formatNumber(this.tolerance));
        int size = parts.size();

        for (int i = 0; i < size; ++i) {
            this.textBuffer.append((String) parts.get(i));
            this.textBuffer.append(',');
        }

        // The last item is written after the loop so it is the only one without a trailing comma,
        // which keeps the count at 12.
        this.textBuffer.append((this.solverOptions & 2) != 0 ? this.trueText : this.falseText);
        this.textBuffer.append('}');
    }

    /**
     * Parses the area where the model cells go and fills targetSheet and solutionCells. Every
     * reference must lie on one sheet, of this workbook or of an open one, and a reference
     * spanning several sheets of this workbook is refused. With expand set, the area must hold
     * constraints + 3 cells; without it, any size is accepted for reading. On false the two fields
     * may hold partial results.
     */
    public boolean setModelArea(boolean expand, String text) {
        String formulaText;
        if (text.startsWith("=")) {
            formulaText = text;
        } else {
            formulaText = "=" + text;
        }

        Formula formula;
        try {
            formula = FormulaEvaluator.evalRefsStrict(formulaText, this.sheet, this.baseRow, this.baseCol);
            if (formula == null) {
                return false;
            }
        } catch (FormulaException e) {
            return false;
        }

        CellRef[] refs = FormulaCalculator.getReferences(formula, this.sheet, this.baseRow, this.baseCol);
        if (refs.length == 0) {
            return false;
        }
        int refCount = refs.length;
        // One cell each for objective, variables and options, plus one per constraint.
        int neededCells = (this.constraintList == null ? 0 : this.constraintList.size()) + 3;
        int cellCount = 0;
        this.targetSheet = null;
        this.solutionCells.clear();
        DocumentManager documents = this.sheet.getApplication().getMainControl().getDocumentManager();

        for (int i = 0; i < refCount; ++i) {
            CellRef ref = refs[i];
            if (ref == null) {
                return false;
            }

            String bookKey = String.valueOf(ref.bookPath) + ref.bookName;
            Workbook book;
            if ("".equals(bookKey)) {
                book = this.sheetRef;
            } else {
                DocumentEntry entry = documents.findDocument(bookKey);
                book = entry != null ? entry.getWorkbook() : null;
                if (book == null) {
                    return false;
                }
            }

            int startSheet = ref.getStartSheet(documents);
            int endSheet = ref.getEndSheet(documents);
            // Missing sheet parts are filled in only for this workbook; an external reference
            // without a sheet keeps -1 and is refused just below.
            if (this.sheetRef == book) {
                int currentSheet = this.sheet.getIndex();
                if (startSheet == -1) {
                    startSheet = currentSheet;
                }

                if (endSheet == -1) {
                    endSheet = startSheet;
                }

                if (startSheet != endSheet) {
                    return false;
                }
            }

            if (startSheet < 0) {
                return false;
            }

            SheetModel refSheet = book.getSheetAt(startSheet);
            if (this.targetSheet == null) {
                this.targetSheet = refSheet;
            } else if (refSheet != this.targetSheet) {
                return false;
            }

            int startRow = ref.startRow;
            int startCol = ref.startCol;
            int endRow = ref.endRow;
            int endCol = ref.endCol;
            if (endRow == -1) {
                endRow = startRow;
            }

            if (endCol == -1) {
                endCol = startCol;
            }

            this.solutionCells.add(new CellRange(startRow, startCol, endRow, endCol));
            cellCount += (endRow - startRow + 1) * (endCol - startCol + 1);
        }

        if (expand) {
            // A single cell is grown downward to the needed length. Example: 2 constraints
            // starting at row 10 end at row 14, provided the end does not pass row index 1048575.
            if (cellCount == 1) {
                CellRange range = (CellRange) this.solutionCells.get(0);
                if (range.getStartRow() + neededCells - 1 > 1048575) {
                    return false;
                }

                range.setEndRow(range.getStartRow() + neededCells - 1);
            } else if (cellCount < neededCells) {
                return false;
            }
        }

        return true;
    }

    // slot 0 holds the objective, slot 1 the variables, then one slot per constraint and the options last
    protected void writeModel() {
        // With 2 constraints, slots 0 and 1 are the objective and variables, slots 2 and 3 are
        // constraints 0 and 1, slot 4 holds the options, and writing stops when slot reaches 5.
        // Cells are filled row by row within each range, across ranges in order, and each formula
        // is parsed relative to its own destination cell.
        Workbook book = this.targetSheet.getWorkbook();
        String bookName = book.getName();
        int sheetIndex = this.targetSheet.getIndex();
        SheetModel[] sheets = new SheetModel[]{this.targetSheet};
        Vector ranges = new Vector(1);
        CellRange cellRange = new CellRange();
        ranges.add(cellRange);
        int rangeCount = this.solutionCells.size();
        int slot = 0;
        int constraintCount = this.constraintList == null ? 0 : this.constraintList.size();

        for (int rangeIndex = 0; rangeIndex < rangeCount; ++rangeIndex) {
            CellRange range = (CellRange) this.solutionCells.get(rangeIndex);
            int startRow = range.getStartRow();
            int startCol = range.getStartColumn();
            int endRow = range.getEndRow();
            int endCol = range.getEndColumn();

            for (int row = startRow; row <= endRow; ++row) {
                for (int col = startCol; col <= endCol; ++col) {
                    boolean arrayFormula = false;
                    if (slot == 0) {
                        this.buildObjectiveFormula();
                    } else if (slot == 1) {
                        this.buildVariablesFormula();
                    } else if (slot == constraintCount + 2) {
                        this.buildOptionsFormula();
                    } else {
                        arrayFormula = this.buildConstraintFormula(slot - 2);
                    }

                    Formula formula = null;
                    // An empty buffer (no objective or no variables) leaves that cell untouched,
                    // though the slot is still used up.
                    if (this.textBuffer.length() != 0) {
                        formula = FormulaEvaluator.evaluateRefs(this.textBuffer.toString(), this.targetSheet, row, col);
                    }
                    // written on another sheet, the model's references name the sheet they are on
                    if (formula != null && this.targetSheet != this.sheet) {
                        FormulaRefUtil.rebaseFormula(this.sheetRef, book, formula, this.sheetRef.getBookPath(), this.sheetRef.getBookName(), this.sheet.getIndex(), sheetIndex, false);
                    }

                    if (formula != null) {
                        cellRange.setStartRow(row);
                        cellRange.setStartColumn(col);
                        cellRange.setEndRow(row);
                        cellRange.setEndColumn(col);
                        // If the target cell cannot be changed, writing stops here, and cells
                        // already written stay as they are.
                        if (!DoorLayoutUtil.canApplyDoors(book, sheets, ranges)) {
                            return;
                        }

                        this.targetSheet.clearCells(row, col, row, col, 1040);
                        // Multi-cell constraints are stored as type 2 formulas and registered
                        // through DoorCache after the cell is cleared.
                        if (arrayFormula) {
                            formula.setType(2);
                            DoorCache.createAddResult(this.targetSheet.getApplication().getMainControl(), bookName, sheetIndex, row, col, row, col);
                        }

                        this.targetSheet.setCellValue(row, col, formula);
                    }

                    ++slot;
                    // Only the range holding the last slot is recalculated, and only when all
                    // slots have been written.
                    if (slot >= constraintCount + 3) {
                        RecalcEngine.recalcRangeChecked(book, this.targetSheet, range.getStartRow(), range.getStartColumn(), range.getEndRow(), range.getEndColumn(), true);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the model from the formula cells in solutionCells, classifying each cell by the
     * start of its formula text. It returns 24 for a bad objective or target or for text it cannot
     * classify, 23 for a bad options array, and 0 otherwise. A bad variable or constraint only
     * shows a message. On success the result is saved on the sheet.
     */
    protected int readModel() {
        // This also re-anchors the base cell on the current active cell, so references are read
        // relative to it.
        this.resetDefaults();
        boolean optionsRead = false;
        int rangeCount = this.solutionCells.size();

        for (int rangeIndex = 0; rangeIndex < rangeCount; ++rangeIndex) {
            CellRange range = (CellRange) this.solutionCells.get(rangeIndex);
            int startRow = range.getStartRow();
            int endRow = range.getEndRow();
            int startCol = range.getStartColumn();
            int endCol = range.getEndColumn();

            for (int row = startRow; row <= endRow; ++row) {
                for (int col = startCol; col <= endCol; ++col) {
                    Object value = this.targetSheet.getCellValue(row, col);
                    if (value instanceof Formula) {
                        Formula formula = (Formula) value;
                        if (formula.getType() != 3) {
                            String text = FormulaWriter.formulaText(formula, this.targetSheet, row, col);
                            String body;
                            // Type 2 text loses two leading characters and the last one, not just
                            // the leading '='.
                            if (formula.getType() == 2) {
                                body = text.substring(2, text.length() - 1);
                            } else {
                                body = text.substring(1);
                            }

                            boolean noObjective = "".equals(this.objectiveFormula);
                            boolean noVariables = "".equals(this.variableText);
                            // The body ends with the closing parenthesis of the call, so arguments
                            // run from after the name and '(' up to this index. Example:
                            // maxFunctionName + "(A1)" yields "A1".
                            int argumentEnd = body.length() - 1;
                            if (body.startsWith(this.maxFunctionName)) {
                                this.targetMode = 0;
                                // A second objective shows a message, and the later one replaces
                                // the earlier.
                                if (!noObjective) {
                                    MessageBox.show("q21368");
                                }

                                this.objectiveFormula = body.substring(this.maxFunctionName.length() + 1, argumentEnd);
                                if (this.checkObjective() != 0) {
                                    return 24;
                                }
                            } else if (body.startsWith(this.minFunctionName)) {
                                this.targetMode = 1;
                                if (!noObjective) {
                                    MessageBox.show("q21368");
                                }

                                this.objectiveFormula = body.substring(this.minFunctionName.length() + 1, argumentEnd);
                                if (this.checkObjective() != 0) {
                                    return 24;
                                }
                            } else if (body.startsWith(this.variableFunctionName)) {
                                if (!noVariables) {
                                    MessageBox.show("q21368");
                                }

                                this.variableText = body.substring(this.variableFunctionName.length() + 1, argumentEnd);
                                if (this.checkVariables() != 0) {
                                    MessageBox.show("q11371");
                                }
                            } else {
                                int equalsIndex;
                                // Only while no objective has been read does a body with an '='
                                // after its first character count as objective=target, so the
                                // objective cell has to come before any equality constraint.
                                if (noObjective && (equalsIndex = body.indexOf('=')) > 0) {
                                    this.targetMode = 2;
                                    this.objectiveFormula = body.substring(0, equalsIndex);
                                    this.targetText = body.substring(equalsIndex + 1);
                                    if (this.checkObjective() != 0) {
                                        return 24;
                                    }

                                    boolean validTarget = false;
                                    try {
                                        double target = FormulaEvaluator.evaluateNumber(this.targetText, this.sheet);
                                        if (!Double.isNaN(target)) {
                                            this.targetValue = target;
                                            validTarget = true;
                                        }
                                    } catch (Exception e) {
                                    }

                                    if (!validTarget) {
                                        return 24;
                                    }
                                } else {
                                    // "<=" and ">=" are searched before a plain '=' because each
                                    // contains one.
                                    int lessIndex = body.indexOf("<=");
                                    if (lessIndex > 0) {
                                        if (this.parseConstraint(body.substring(0, lessIndex), 0, body.substring(lessIndex + 2)) != 0) {
                                            MessageBox.show("q11369");
                                        } else {
                                            this.addConstraint((ConstraintEntry) this.constraintTemplate.clone());
                                        }
                                    } else {
                                        int greaterIndex = body.indexOf(">=");
                                        if (greaterIndex > 0) {
                                            if (this.parseConstraint(body.substring(0, greaterIndex), 2, body.substring(greaterIndex + 2)) != 0) {
                                                MessageBox.show("q11369");
                                            } else {
                                                this.addConstraint((ConstraintEntry) this.constraintTemplate.clone());
                                            }
                                        } else {
                                            // The last '=' is used so that the binary form
                                            // "(A1=0)+(A1=1)=1" splits into left "(A1=0)+(A1=1)"
                                            // and right "1".
                                            int lastEquals = body.lastIndexOf("=");
                                            if (lastEquals <= 0) {
                                                if (body.startsWith("{") && body.endsWith("}")) {
                                                    ArrayList parts = new ArrayList(12);
                                                    // Starting the search at comma + 1 skips the opening
                                                    // brace, and the last item is cut before the closing
                                                    // brace.
                                                    int comma = 0;
                                                    while (true) {
                                                        int partStart = comma + 1;
                                                        comma = body.indexOf(',', partStart);
                                                        if (comma < 0) {
                                                            parts.add(body.substring(partStart, body.length() - 1));
                                                            break;
                                                        }
                                                        parts.add(body.substring(partStart, comma));
                                                    }

                                                    // Exactly the 12 items buildOptionsFormula writes;
                                                    // the options are applied only after all of them
                                                    // pass.
                                                    if (parts.size() != 12) {
                                                        return 23;
                                                    }

                                                    byte options = 0;
                                                    double iterationsValue = FormulaEvaluator.evaluateNumber(this.targetSheet.getApplication().getMainControl(), (String) parts.get(0));
                                                    int iterations = (int) iterationsValue;
                                                    // Whole numbers only, and below 32768 so saveModel's
                                                    // cast to short keeps them exact.
                                                    if (iterationsValue != iterations || iterations <= 0 || iterations >= 32768) {
                                                        return 23;
                                                    }

                                                    double retriesValue = FormulaEvaluator.evaluateNumber(this.targetSheet.getApplication().getMainControl(), (String) parts.get(1));
                                                    int retries = (int) retriesValue;
                                                    if (retriesValue != retries || retries <= 0 || retries >= 32768) {
                                                        return 23;
                                                    }

                                                    double precisionValue = FormulaEvaluator.evaluateNumber(this.targetSheet.getApplication().getMainControl(), (String) parts.get(2));
                                                    if (!(0.0 < precisionValue && precisionValue < 1.0)) {
                                                        return 23;
                                                    }

                                                    String scalingText = (String) parts.get(3);
                                                    double scalingValue = FormulaEvaluator.evaluateNumber(this.targetSheet.getApplication().getMainControl(), scalingText);
                                                    if (!(0.0 <= scalingValue && scalingValue <= 100.0)) {
                                                        return 23;
                                                    }

                                                    String flag = (String) parts.get(4);
                                                    if (this.trueText.equalsIgnoreCase(flag)) {
                                                        options |= 1;
                                                    } else if (!this.falseText.equalsIgnoreCase(flag)) {
                                                        return 23;
                                                    }

                                                    flag = (String) parts.get(5);
                                                    if (this.trueText.equalsIgnoreCase(flag)) {
                                                        options |= 8;
                                                    } else if (!this.falseText.equalsIgnoreCase(flag)) {
                                                        return 23;
                                                    }

                                                    flag = (String) parts.get(6);
                                                    if (this.trueText.equalsIgnoreCase(flag)) {
                                                        options |= 4;
                                                    } else if (!this.falseText.equalsIgnoreCase(flag)) {
                                                        return 23;
                                                    }

                                                    flag = (String) parts.get(7);
                                                    if ("2".equals(flag)) {
                                                        options |= 0x10;
                                                    } else if (!"1".equals(flag)) {
                                                        return 23;
                                                    }

                                                    flag = (String) parts.get(8);
                                                    if ("2".equals(flag)) {
                                                        options |= 0x20;
                                                    } else if (!"1".equals(flag)) {
                                                        return 23;
                                                    }

                                                    flag = (String) parts.get(9);
                                                    if ("2".equals(flag)) {
                                                        options |= 0x40;
                                                    } else if (!"1".equals(flag)) {
                                                        return 23;
                                                    }

                                                    String toleranceText = (String) parts.get(10);
                                                    double toleranceValue = FormulaEvaluator.evaluateNumber(this.targetSheet.getApplication().getMainControl(), toleranceText);
                                                    if (!(0.0 < toleranceValue && toleranceValue < 1.0)) {
                                                        return 23;
                                                    }

                                                    flag = (String) parts.get(11);
                                                    if (this.trueText.equalsIgnoreCase(flag)) {
                                                        options |= 2;
                                                    } else if (!this.falseText.equalsIgnoreCase(flag)) {
                                                        return 23;
                                                    }

                                                    this.maxIterations = iterations;
                                                    this.maxRetries = retries;
                                                    this.precision = precisionValue;
                                                    // Turns the written fraction back into the stored
                                                    // scale, so 0.05 becomes 5.0.
                                                    this.scaleFactor = scalingValue * 100.0;
                                                    this.tolerance = toleranceValue;
                                                    this.solverOptions = options;
                                                    optionsRead = true;
                                                    // Leaves the column loop; the row and range loops
                                                    // stop through optionsRead below, so cells after the
                                                    // options are not read.
                                                    break;
                                                }

                                                return 24;
                                            }

                                            // Left side must be a reference for the integer and
                                            // equality forms; the right side is parsed relative to
                                            // the base cell.
                                            String left = body.substring(0, lastEquals);
                                            String right = body.substring(lastEquals + 1);
                                            CellRef leftRef = CellRefParser.parseRefDefault(left, this.sheet);
                                            Formula rightFormula = FormulaEvaluator.evaluateRefs(right, this.sheet, this.baseRow, this.baseCol);
                                            if (leftRef == null) {
                                                // binary constraints are written as (A1=0)+(A1=1)=1
                                                int openIndex = left.indexOf('(');
                                                if (openIndex < 0) {
                                                    MessageBox.show("q11369");
                                                } else {
                                                    int joinIndex = left.indexOf("=0)+(");
                                                    if (joinIndex < 0) {
                                                        MessageBox.show("q11369");
                                                    } else {
                                                        // The first reference lies between '(' and the first
                                                        // '=', and the second between "=0)+(" (five
                                                        // characters) and the last '=' of the left side.
                                                        int firstEquals = left.indexOf('=');
                                                        int secondEquals = left.lastIndexOf('=');
                                                        String firstText = left.substring(openIndex + 1, firstEquals);
                                                        String secondText = left.substring(joinIndex + 5, secondEquals);
                                                        CellRef firstRef = CellRefParser.parseRefDefault(firstText, this.sheet);
                                                        CellRef secondRef = CellRefParser.parseRefDefault(secondText, this.sheet);
                                                        // Both halves must name the same area before a type
                                                        // 4 constraint is added.
                                                        if (firstRef != null && firstRef.sameArea(secondRef)) {
                                                            int refStartRow = firstRef.startRow;
                                                            int refStartCol = firstRef.startCol;
                                                            int refEndRow = firstRef.endRow;
                                                            if (refEndRow == -1) {
                                                                refEndRow = refStartRow;
                                                            }

                                                            int refEndCol = firstRef.endCol;
                                                            if (refEndCol == -1) {
                                                                refEndCol = refStartCol;
                                                            }

                                                            CellRange constraintRange = new CellRange(refStartRow, refStartCol, refEndRow, refEndCol);
                                                            this.constraintTemplate.setRange(constraintRange);
                                                            this.constraintTemplate.setType(4);
                                                            this.constraintTemplate.setValue(rightFormula);
                                                            this.addConstraint((ConstraintEntry) this.constraintTemplate.clone());
                                                        } else {
                                                            MessageBox.show("q11369");
                                                        }
                                                    }
                                                }
                                            } else if (right.startsWith(this.integerFunctionName)
                                                    && leftRef.sameArea(CellRefParser.parseRefDefault(right.substring(this.integerFunctionName.length() + 1,
                                                    right.length() - 1), this.sheet))) {
                                                // Reached for the type 3 form
                                                // area=integerFunctionName(area), where the area
                                                // inside the call matches the left side.
                                                int refStartRow = leftRef.startRow;
                                                int refStartCol = leftRef.startCol;
                                                int refEndRow = leftRef.endRow;
                                                if (refEndRow == -1) {
                                                    refEndRow = refStartRow;
                                                }

                                                int refEndCol = leftRef.endCol;
                                                if (refEndCol == -1) {
                                                    refEndCol = refStartCol;
                                                }

                                                CellRange constraintRange = new CellRange(refStartRow, refStartCol, refEndRow, refEndCol);
                                                this.constraintTemplate.setRange(constraintRange);
                                                this.constraintTemplate.setType(3);
                                                this.constraintTemplate.setValue(rightFormula);
                                                this.addConstraint((ConstraintEntry) this.constraintTemplate.clone());
                                            } else if (this.parseConstraint(left, 1, right) != 0) {
                                                // Any other "left=right" body is checked as an
                                                // equality constraint (type 1).
                                                MessageBox.show("q11369");
                                            } else {
                                                this.addConstraint((ConstraintEntry) this.constraintTemplate.clone());
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // Stop scanning further rows once the options have been read.
                if (optionsRead) {
                    break;
                }
            }

            if (optionsRead) {
                break;
            }
        }

        // Marks the model as loaded and persists it, so the record on the sheet matches what was
        // read from the cells.
        this.modelLoaded = true;
        this.saveModel();
        return 0;
    }

    /**
     * Finds a label for a cell. A defined name covering exactly that cell comes first; otherwise
     * it scans upward in the same column, starting at the cell itself, for the first text value,
     * using a formula's result and a NodeRef's text. It returns null when none is found.
     */
    private String resolveCellLabel(Workbook book, SheetModel sheetModel, int row, int col) {
        PrintRangeManager manager = PrintRangeManager.forContext(book);
        String name = manager != null ? manager.nameAt(sheetModel, row, col, row, col) : null;
        if (name == null) {
            for (int rowCursor = row; rowCursor >= 0; rowCursor--) {
                Object cellValue = sheetModel.getCellValue(rowCursor, col);
                if (cellValue instanceof Formula) {
                    cellValue = ((Formula) cellValue).getValue();
                } else if (cellValue instanceof NodeRef) {
                    cellValue = ValueUtil.getText((NodeRef) cellValue);
                }
                if (cellValue instanceof String) {
                    name = (String) cellValue;
                    break;
                }
            }
        }
        return name;
    }

    /**
     * Inserts a new sheet and fills it with a report: title rows, the objective's initial and
     * final value, one row per variable cell, and one row per constraint cell with value, formula
     * text, status and slack. Needs createEngine and initRunner to have run, since it reads engine
     * and runner.solver. The original sheet is selected again at the end.
     */
    protected void createReport() {
        int sheetIndex = this.sheetRef.getSheetIndex(this.sheet);
        SheetModel report = this.sheetRef.insertSheet(sheetIndex);
        int sheetCount = this.sheetRef.getSheetCount();
        // tries numbered sheet names until one is accepted
        for (int i = 0; i < sheetCount
                && !this.sheetRef.renameSheet(report, "\u8fd0\u7b97\u7ed3\u679c\u62a5\u544a " + (i + 1)); i++) {
        }
        report.setGridVisible(false);
        // The text "MM" gives getAutoRowHeight content to measure; the first row is set to three
        // quarters of that height, and the title written next replaces the text.
        report.setCellValue(0, 0, "MM");
        report.setRowHeight(0, (int) (RowHeightKit.getAutoRowHeight(report, 0) * 0.75), true, 0);
        CellStyle headerStyle = new CellStyle(this.sheetRef.getStyleContext());
        headerStyle.fontStyleSet = true;
        headerStyle.fontStyle = 1;
        // bold, as the style's bold flag that the view and the files read
        headerStyle.bold = true;
        // The three title rows (A1:A3) get the bold style before the style is extended below for
        // table headers.
        CellStyler.applyStyleToRange(this.sheetRef, report, 0, 0, 2, 0, headerStyle, 0);
        int row = 0;
        int col = 0;
        this.textBuffer.setLength(0);
        this.textBuffer.append("SampleSuite");
        this.textBuffer.append(" (");
        this.textBuffer.append(AppConstants.getInfo(7));
        this.textBuffer.append(") ");
        this.textBuffer.append("\u8fd0\u7b97\u7ed3\u679c\u62a5\u544a");
        report.setCellValue(row++, col, this.textBuffer.toString());
        this.textBuffer.setLength(0);
        this.textBuffer.append("\u5de5\u4f5c\u8868");
        this.textBuffer.append(": [");
        this.textBuffer.append(this.sheetRef.getFileName());
        this.textBuffer.append("]");
        this.textBuffer.append(this.sheet.getName());
        report.setCellValue(row++, col, this.textBuffer.toString());
        this.textBuffer.setLength(0);
        this.textBuffer.append("\u62a5\u544a\u7684\u5efa\u7acb: ");
        // The time is written as year-month-day hour:minute:second; minutes and seconds are padded
        // to two digits, and the hour is not.
        int[] now = RowFunctions.now();
        this.textBuffer.append(now[0]);
        this.textBuffer.append('-');
        this.textBuffer.append(now[1]);
        this.textBuffer.append('-');
        this.textBuffer.append(now[2]);
        this.textBuffer.append(' ');
        this.textBuffer.append(now[3]);
        this.textBuffer.append(':');
        if (now[4] < 10) {
            this.textBuffer.append('0');
        }
        this.textBuffer.append(now[4]);
        this.textBuffer.append(':');
        if (now[5] < 10) {
            this.textBuffer.append('0');
        }
        this.textBuffer.append(now[5]);
        report.setCellValue(row, col, this.textBuffer.toString());
        // The same style object gains fill, alignment and top and bottom borders, becoming the
        // header style for all three tables.
        headerStyle.fontStyleSet = true;
        headerStyle.fontStyle = 1;
        // bold, as the style's bold flag that the view and the files read
        headerStyle.bold = true;
        headerStyle.fillSet = true;
        headerStyle.fillColor = SheetConstants.FILL_COLOR;
        headerStyle.horizontalAlignSet = true;
        headerStyle.horizontalAlign = 2;
        headerStyle.hasTop = true;
        headerStyle.topBorderType = 0;
        headerStyle.topWidth = 1.0F;
        headerStyle.topColor = SheetConstants.BORDER_COLOR;
        headerStyle.hasBottom = true;
        headerStyle.bottomBorderType = 0;
        headerStyle.bottomWidth = 1.0F;
        headerStyle.bottomColor = SheetConstants.BORDER_COLOR;
        CellStyle rowStyle = new CellStyle(this.sheetRef.getStyleContext());
        rowStyle.hasTop = true;
        rowStyle.topBorderType = 0;
        rowStyle.topWidth = 0.5F;
        rowStyle.topColor = SheetConstants.BORDER_COLOR;
        CellStyle lastRowStyle = new CellStyle(this.sheetRef.getStyleContext());
        lastRowStyle.hasTop = true;
        lastRowStyle.topBorderType = 0;
        lastRowStyle.topWidth = 0.5F;
        lastRowStyle.topColor = SheetConstants.BORDER_COLOR;
        lastRowStyle.hasBottom = true;
        lastRowStyle.bottomBorderType = 0;
        lastRowStyle.bottomWidth = 1.0F;
        lastRowStyle.bottomColor = SheetConstants.BORDER_COLOR;
        // The timestamp is on row 2, so the objective section title goes on row 5, its header on
        // row 6 (columns 1 to 4) and its data on row 7.
        row += 3;
        this.textBuffer.setLength(0);
        this.textBuffer.append("\u76ee\u6807\u5355\u5143\u683c");
        this.textBuffer.append(" (");
        String modeText = null;
        switch (this.targetMode) {
            case 0:
                modeText = "\u6700\u5927\u503c";
                break;
            case 1:
                modeText = "\u6700\u5c0f\u503c";
                break;
            case 2:
                modeText = "\u76ee\u6807\u503c";
                break;
            default:
                break;
        }
        this.textBuffer.append(modeText);
        this.textBuffer.append(")");
        report.setCellValue(row++, col++, this.textBuffer.toString());
        CellStyler.applyStyleToRange(this.sheetRef, report, row, col, row, col + 3, headerStyle, 0);
        report.setCellValue(row, col++, "\u5355\u5143\u683c");
        report.setCellValue(row, col++, "\u540d\u5b57");
        report.setCellValue(row, col++, "\u521d\u503c");
        report.setCellValue(row, col++, "\u7ec8\u503c");
        row++;
        int objectiveColumn = 1;
        CellStyler.applyStyleToRange(this.sheetRef, report, row, objectiveColumn, row, objectiveColumn + 3, lastRowStyle, 0);
        this.cellRefHelper.reset();
        this.cellRefHelper.startRow = this.objectiveRow;
        this.cellRefHelper.startCol = this.objectiveCol;
        this.cellRefHelper.startRowAbsolute = true;
        this.cellRefHelper.startColAbsolute = true;
        report.setCellValue(row, objectiveColumn++, FormulaWriter.areaText(this.cellRefHelper, this.sheet, this.baseRow, this.baseCol));
        String objectiveLabel = this.resolveCellLabel(this.sheetRef, this.sheet, this.objectiveRow, this.objectiveCol);
        report.setCellValue(row, objectiveColumn++, objectiveLabel);
        report.setCellValue(row, objectiveColumn++, this.objectiveResult);
        report.setCellValue(row, objectiveColumn++, this.engine.getFinalResult());
        // Variables start three rows below the objective data: title on row 10, header on row 11,
        // and cells from row 12.
        row += 3;
        int variableColumn = 0;
        report.setCellValue(row++, variableColumn++, "\u53ef\u53d8\u5355\u5143\u683c");
        CellStyler.applyStyleToRange(this.sheetRef, report, row, variableColumn, row, variableColumn + 3, headerStyle, 0);
        report.setCellValue(row, variableColumn++, "\u5355\u5143\u683c");
        report.setCellValue(row, variableColumn++, "\u540d\u5b57");
        report.setCellValue(row, variableColumn++, "\u521d\u503c");
        report.setCellValue(row, variableColumn++, "\u7ec8\u503c");
        int variableCount = this.variableCellKeys.length;
        // Every variable row but the last gets the thin top border, and the last row gets
        // lastRowStyle with the bottom border.
        CellStyler.applyStyleToRange(this.sheetRef, report, row + 1, 1, row + variableCount - 1, 4, rowStyle, 0);
        CellStyler.applyStyleToRange(this.sheetRef, report, row + variableCount, 1, row + variableCount, 4, lastRowStyle, 0);
        // Initial values are indexed in the same order as variableCellKeys, and final values come
        // from the engine by the same index.
        double[] initialValues = this.engine.getInitialValues();
        for (int i = 0; i < variableCount; i++) {
            row++;
            int column = 1;
            long key = this.variableCellKeys[i];
            int cellRow = (int) (key >>> 32);
            int cellCol = (int) key;
            this.cellRefHelper.reset();
            this.cellRefHelper.startRow = cellRow;
            this.cellRefHelper.startCol = cellCol;
            this.cellRefHelper.startRowAbsolute = true;
            this.cellRefHelper.startColAbsolute = true;
            report.setCellValue(row, column++, FormulaWriter.areaText(this.cellRefHelper, this.sheet, this.baseRow, this.baseCol));
            String label = this.resolveCellLabel(this.sheetRef, this.sheet, cellRow, cellCol);
            report.setCellValue(row, column++, label);
            report.setCellValue(row, column++, new Double(initialValues[i]));
            report.setCellValue(row, column++, this.engine.getFinalValue(i));
        }
        row += 2;
        int constraintColumn = 0;
        report.setCellValue(row++, constraintColumn++, "\u7ea6\u675f");
        int constraintCount = this.constraintList.size();
        if (constraintCount > 0) {
            CellStyler.applyStyleToRange(this.sheetRef, report, row, constraintColumn, row, constraintColumn + 5, headerStyle, 0);
            report.setCellValue(row, constraintColumn++, "\u5355\u5143\u683c");
            report.setCellValue(row, constraintColumn++, "\u540d\u5b57");
            report.setCellValue(row, constraintColumn++, "\u5355\u5143\u683c\u503c");
            report.setCellValue(row, constraintColumn++, "\u516c\u5f0f");
            report.setCellValue(row, constraintColumn++, "\u72b6\u6001");
            report.setCellValue(row, constraintColumn++, "\u578b\u6570\u503c");
            int slackIndex = 0;
            // One slack value is read per constraint cell, following constraintList order and row
            // by row within each range.
            double[] slackValues = this.runner.solver.getSlackValues();
            for (int i = 0; i < constraintCount; i++) {
                ConstraintEntry entry = (ConstraintEntry) this.constraintList.get(i);
                CellRange range = entry.getRange();
                int startRow = range.getStartRow();
                int endRow = range.getEndRow();
                // An end before its start is clamped, so each constraint produces at least one
                // report row.
                if (endRow < startRow) {
                    endRow = startRow;
                }
                int startCol = range.getStartColumn();
                int endCol = range.getEndColumn();
                if (endCol < startCol) {
                    endCol = startCol;
                }
                // Borders the rows this constraint is about to fill; the very last report row is
                // restyled after the loop.
                CellStyler.applyStyleToRange(this.sheetRef, report, row + 1, 1, row + (endRow - startRow + 1) * (endCol - startCol + 1), 6, rowStyle, 0);
                String operator = this.operatorText(entry);
                for (int cellRow = startRow; cellRow <= endRow; cellRow++) {
                    for (int cellCol = startCol; cellCol <= endCol; cellCol++) {
                        row++;
                        int column = 1;
                        this.cellRefHelper.reset();
                        this.cellRefHelper.startRow = cellRow;
                        this.cellRefHelper.startCol = cellCol;
                        this.cellRefHelper.startRowAbsolute = true;
                        this.cellRefHelper.startColAbsolute = true;
                        String refText = FormulaWriter.areaText(this.cellRefHelper, this.sheet, this.baseRow, this.baseCol);
                        report.setCellValue(row, column++, refText);
                        String label = this.resolveCellLabel(this.sheetRef, this.sheet, cellRow, cellCol);
                        report.setCellValue(row, column++, label);
                        Object cellValue = this.sheet.getCellValue(cellRow, cellCol);
                        if (cellValue instanceof Formula) {
                            cellValue = ((Formula) cellValue).getValue();
                        } else if (cellValue == null) {
                            cellValue = SheetConstants.EMPTY_VALUE;
                        }
                        report.setCellValue(row, column++, cellValue);
                        report.setCellValue(row, column++, refText.concat(operator));
                        double slack = slackValues[slackIndex++];
                        // Exactly zero slack picks the first fixed status text, and any other
                        // value picks the second.
                        report.setCellValue(row, column++,
                                slack == 0.0 ? "\u5230\u8fbe\u9650\u5236\u503c" : "\u672a\u5230\u9650\u5236\u503c");
                        report.setCellValue(row, column++, new Double(slack));
                    }
                }
            }
            CellStyler.applyStyleToRange(this.sheetRef, report, row, 1, row, 6, lastRowStyle, 0);
        } else {
            report.setCellValue(row, constraintColumn, "\u65e0");
        }
        // Sizes columns 1 to 6 using rows up to the last one written.
        report.autoFitColumns(1, 6, 6, row);
        // Selects the original sheet again rather than leaving the new report sheet selected.
        this.sheetRef.setSelectedSheets(new int[]{this.sheetRef.getSheetIndex(this.sheet)});
    }
}
