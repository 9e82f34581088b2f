/*
 * Evaluates formulas at a sheet cell and turns the results into text, objects, reference lists or
 * value lists. Each public static entry point looks up the calculator for the sheet's document key
 * through EditorContextAccess and calls the matching instance method there. Instance methods do
 * the work on a CallContext. Recalculation uses the main evaluator; other calls borrow a context
 * from a pool and hand it back. The dirty flag, the code fields and the RecalcEngine config carry
 * recalculation state between this class and the engine.
 */
package app.formula;

import app.model.sheet.Formula;
import app.model.sheet.RangeDirtyRegion;
import app.model.sheet.SheetModel;
import app.ref.CellRef;
import app.sheet.formula.FormulaEvaluator;
import emo.doors.value.CellValue;
import app.sheet.formula.values.MatrixCell;
import app.sheet.calc.eval.value.RangeCell;
import app.sheet.recalc.RecalcEngine;
import app.sheet.edit.CellInfo;
import app.sheet.edit.DoorCache;
import app.doors.obj.FillCellBinding;
import app.sheet.pivot.layout.CellStyleFactory;
import app.util.CommonValues;
import app.ss.util.EmbedSSUtil;
import app.util.locale.ListSeparator;
import emo.doors.text.ErrorTexts;
import emo.sheet.layout.EditorContextAccess;
import emo.sheet.layout.ValueUtils;
import emo.sheet.eval.BooleanValue;
import emo.ss1.number.CloneableFormat;
import emo.doors.error.ErrorReporter;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public final class FormulaCalculator {
   /**
    * Set by markDirty; updateDirtyFrom replaces it with whether the formula is volatile.
    */
   public boolean dirty;
   /** Outcome of the last calculateCell as RecalcEngine reads it: 0 done, else why it stopped. */
   public int resultCode;
   /** The code an array formula's cell leaves to be taken once the whole array is done. */
   public int deferredCode;
   public int rowIndex;
   public int colIndex;
   /**
    * Spare CallContexts: borrowEvaluator takes from the front, and callers add them back when
    * done.
    */
   private Vector pool = new Vector();
   public RecalcEngine config;
   private CallContext evaluator;
   private EvalEngine context;
   /**
    * Single-cell range reused by prepareEvaluator and overwritten on each call.
    */
   private CellInfo range = new CellInfo();
   private CallContext helper;
   /**
    * Formulas whose object value is being evaluated, used to stop a nested evaluation of the same
    * formula.
    */
   private Hashtable cache;

   FormulaCalculator() {
   }

   /**
    * The references of a reference-list formula such as "=$B$2:$B$5,Sheet2!C3", parsed from
    * (row, col) on the sheet; an entry that is no reference is null.
    */
   public static CellRef[] getReferences(Formula formula, SheetModel sheet, int row, int col) {
      // A null formula, or a formula whose text is null, yields an empty array.
      String text = formula == null ? null : formula.toString();
      if (text == null) {
         return new CellRef[0];
      }
      text = text.trim();
      if (text.startsWith("=")) {
         text = text.substring(1);
      }
      ArrayList<String> parts = new ArrayList<String>();
      int depth = 0;
      boolean quoted = false;
      int start = 0;
      // Splits at commas only at parenthesis depth 0 and outside single quotes, so 'a,b'!A1 and
      // SUM(A1,B1) stay whole. A trailing comma adds no empty part, but a leading comma adds an
      // empty first part. Text that is only the equals sign gives no parts.
      for (int i = 0; i < text.length(); i++) {
         char c = text.charAt(i);
         if (c == '\'') {
            quoted = !quoted;
         } else if (!quoted && c == '(') {
            depth++;
         } else if (!quoted && c == ')') {
            depth--;
         } else if (!quoted && depth == 0 && c == ',') {
            parts.add(text.substring(start, i));
            start = i + 1;
         }
      }
      if (start < text.length()) {
         parts.add(text.substring(start));
      }
      CellRef[] refs = new CellRef[parts.size()];
      for (int i = 0; i < refs.length; i++) {
         refs[i] = app.ss.util.CellRefParser.parseRefAt(parts.get(i).trim(), sheet, row, col);
      }
      return refs;
   }

   /**
    * The main evaluator's engine becomes the shared engine; its owner seeds the helper and the
    * pooled contexts.
    */
   public FormulaCalculator(CallContext evaluator) {
      this.evaluator = evaluator;
      this.context = evaluator.engine;
   }

   public void setConfig(RecalcEngine config) {
      this.config = config;
   }

   public void markDirty() {
      if (!this.dirty) {
         this.dirty = true;
      }

   }

   public void updateDirtyFrom(Formula formula) {
      this.dirty = formula.isVolatile();
   }

   public boolean isDirty() {
      return this.dirty;
   }

   /**
    * Created once on first use and bound to this calculator; reset releases it.
    */
   public CallContext getHelper() {
      if (this.helper == null) {
         this.helper = new CallContext(this.context.owner);
         this.helper.setCalculator(this);
      }

      return this.helper;
   }

   public static String evaluateFormulaText(Formula formula, SheetModel sheet, int row, int col) {
      return EditorContextAccess.getDispatcher(sheet.getBook().getDocumentKey()).recalcAndGetText(formula, sheet, row, col);
   }

   public String recalcAndGetText(Formula formula, SheetModel sheet, int row, int col) {
      int formulaType = formula == null ? 0 : formula.getType();
      // Nothing to recalculate for type 3 formulas or while the embed state is 1
      if (formula == null || EmbedSSUtil.getState() == 1 || formulaType == 3) {
         return null;
      } else {
         Formula target;
         // Type 1 looks up the sheet's region by the length stored in the formula's data and
         // checks flag 2 on the region's formula. Type 2 moves row and col to the door range found
         // at the cell (row from getLeft, col from getTop) and reloads the formula from that cell.
         if (formulaType == 1) {
            RangeDirtyRegion region = sheet.getRegion(FormulaRefUtil.readDataLength(formula.getData()));
            if (region == null) {
               return null;
            }
            target = region.getFormula();
         } else {
            if (formulaType == 2) {
               CellInfo doorRange = DoorCache.findDoorRange(sheet, row, col);
               row = doorRange.getLeft();
               col = doorRange.getTop();
               formula = (Formula) sheet.getCellValue(row, col);
            }
            target = formula;
         }

         // Recalculate only when flag 2 is set
         if(target.hasFlag(2)) {
            // Flag 2 is set on the formula being evaluated, which for type 1 is the cell's own
            // formula rather than the region's. The text is read from the shared engine after
            // evaluation.
            formula.setFlag(true, 2);
            this.evaluator.evaluate(sheet, row, col, formula, false);
            return this.context.resultText;
         } else {
            return null;
         }
      }
   }


   public static void recalc(Formula formula, SheetModel sheet, int row, int col) {
      EditorContextAccess.getDispatcher(sheet.getBook().getDocumentKey()).recalcCell(formula, sheet, row, col);
   }

   /**
    * Exceptions are not rethrown. They are reported with the sheet name, the column and the
    * 1-based row, so row index 4 shows as row 5.
    */
   private void recalcCell(Formula formula, SheetModel sheet, int row, int col) {
      try {
         this.evaluator.recalculate(sheet, row, col, formula);
      } catch (Exception e) {
         String sheetName = sheet.getName();
         String columnName = FormulaWriter.columnName(col);
         ErrorReporter.report(sheetName + "!" + columnName + (row + 1), e);
      }

   }

   /**
    * Runs a full evaluation (last argument true), unlike recalcAndGetText. Failures are reported
    * as CellFormula: plus the column and 1-based row, without the sheet name.
    */
   public void calculateCell(SheetModel sheet, int row, int col, Formula formula) {
      try {
         this.evaluator.evaluate(sheet, row, col, formula, true);
      } catch (Exception e) {
         String columnName = FormulaWriter.columnName(col);
         ErrorReporter.report("CellFormula:" + columnName + (row + 1), e);
      }

   }

   /**
    * Sets the shared range to the single cell, with row in the left and right slots and col in the
    * top and bottom slots. It prepares a borrowed context and puts it back in the pool at once.
    * Callers must read getResult straight away, before another borrow reuses and re-prepares the
    * same context.
    */
   private CallContext prepareEvaluator(SheetModel sheet, int row, int col, Formula formula) {
      this.range.setLeft(row);
      this.range.setTop(col);
      this.range.setRight(row);
      this.range.setBottom(col);
      CallContext evaluator = this.borrowEvaluator();
      evaluator.prepare(sheet, row, col, null, formula, this.range, false);
      this.pool.add(evaluator);
      return evaluator;
   }

   /**
    * An empty pool yields a new context bound to this calculator; otherwise the oldest entry is
    * removed and reused.
    */
   private CallContext borrowEvaluator() {
      Vector pool = this.pool;
      CallContext evaluator;
      if (pool.size() == 0) {
         evaluator = new CallContext(this.context.owner);
         evaluator.setCalculator(this);
      } else {
         evaluator = (CallContext) pool.remove(0);
      }

      return evaluator;
   }

   public void evaluateCell(Formula formula, SheetModel sheet, int row, int col) {
      // Borrow an evaluation context from the object pool
      CallContext context = this.borrowEvaluator();

      // Evaluate the formula
      context.recalculate(sheet, row, col, formula);

      // Return the context to the object pool
      this.pool.add(context);
   }

   public static Object evaluateObjectValue(Formula formula, SheetModel sheet, int row, int col, CellStyleFactory cf) {
      return EditorContextAccess.getDispatcher(sheet.getBook().getDocumentKey()).evaluateObjectValueChecked(formula, sheet, row, col, cf);
   }

   /**
    * The first call only creates the table. A call made for a formula that is still in the table,
    * while that same formula is being prepared, clears the table and returns the formula's stored
    * value. BooleanValue and CloneableFormat results are unwrapped to their value field.
    */
   public Object evaluateObjectValueChecked(Formula formula, SheetModel sheet, int row, int col, CellStyleFactory cf) {
      // A formula already being evaluated returns its stored value instead of recursing
      if (this.cache == null) {
         this.cache = new Hashtable();
      } else if (this.cache.get(formula) != null) {
         this.cache.clear();
         return formula.getValue();
      }

      CallContext ctx = this.borrowEvaluator();
      this.cache.put(formula, Boolean.TRUE);
      ctx.prepare(sheet, row, col, cf, formula, null, false);
      // The table is cleared right after prepare, so the guard covers only the prepare step.
      this.cache.clear();
      CellValue cell = ctx.getResult();
      Object value = ctx.engine.toObject(cell);
      if (value instanceof BooleanValue) {
         value = ((BooleanValue)value).value;
      } else if (value instanceof CloneableFormat) {
         value = ((CloneableFormat)value).value;
      }
      this.pool.add(ctx);
      return value;
   }

   public static CellRef[] evaluateArray(Formula formula, SheetModel sheet, int row, int col) {
      return evaluateArrayOpt(formula, sheet, row, col, false);
   }

   public static CellRef[] evaluateArrayOpt(Formula formula, SheetModel sheet, int row, int col, boolean updateFlags) {
      return EditorContextAccess.getDispatcher(sheet.getBook().getDocumentKey()).evaluateArrayInternal(formula, sheet, row, col, updateFlags);
   }

   private CellRef[] evaluateArrayInternal(Formula formula, SheetModel sheet, int row, int col, boolean updateFlags) {
      // Option 6 is set on the formula before evaluation, only when updateFlags is true.
      if (updateFlags) {
         formula.setOption(6);
      }

      CallContext eval = this.prepareEvaluator(sheet, row, col, formula);
      CellValue result = eval.getResult();
      // Only the first row of a matrix result is read, and entries that are not CellValue stay
      // null in the returned array. A non-matrix result gives a one-element array.
      if (result instanceof MatrixCell) {
         MatrixCell matrix = (MatrixCell)result;
         // Get the number of columns from lower 16 bits.
         int count = matrix.columnCount & '\uffff';
         CellRef[] values = new CellRef[count];

         for(int i = 0; i < count; ++i) {
            Object element = matrix.get(0, i);
            if (element instanceof CellValue) {
               values[i] = CellRef.fromValue((CellValue)element, sheet);
            }
         }

         return values;
      } else {
         return new CellRef[]{CellRef.fromValue(result, sheet)};
      }
   }

   public static void recalcDependentsInRange(FillCellBinding range, int mode) {
      EditorContextAccess.getDispatcher(range.getSheet().getBook().getDocumentKey()).recalcDependents(range, mode);
   }

   /**
    * Walks the inclusive rectangle and recalculates each type 1 formula cell whose external index
    * equals mode. It goes through the static recalc, so each cell reaches its document's
    * calculator.
    */
   private void recalcDependents(FillCellBinding range, int mode) {
      int startRow = range.getStartRow();
      int startCol = range.getStartColumn();
      int endRow = range.getEndRow();
      int endCol = range.getEndColumn();
      SheetModel sheet = range.getSheet();

      for(int row = startRow; row <= endRow; ++row) {
         for(int col = startCol; col <= endCol; ++col) {
            Object cell = sheet.getCell(row, col);
            if (cell instanceof Formula) {
               Formula cell_ = (Formula) cell;
               if (cell_.getType() == 1 && FormulaRefUtil.getExternalIndex(cell_) == mode) {
                  recalc(cell_, sheet, row, col);
               }
            }
         }
      }

   }

   public static CellRef evaluateCellValue(Formula formula, SheetModel sheet, int row, int col) {
      return EditorContextAccess.getDispatcher(sheet.getBook().getDocumentKey()).evaluateCellValueInstance(formula, sheet, row, col);
   }

   public CellRef evaluateCellValueInstance(Formula formula, SheetModel sheet, int row, int col) {
      CallContext eval = this.prepareEvaluator(sheet, row, col, formula);
      CellValue result = eval.getResult();
      return CellRef.fromValue(result, sheet);
   }

   public static Object evaluateRaw(Formula formula, SheetModel sheet, int row, int col) {
      return EditorContextAccess.getDispatcher(sheet.getBook().getDocumentKey()).evaluateRawInternal(formula, sheet, row, col);
   }

   /**
    * The converted value is passed with the formula to ValueUtils.copyAndStoreValue, and that
    * call's return value is what callers get.
    */
   private Object evaluateRawInternal(Formula formula, SheetModel sheet, int row, int col) {
      CallContext eval = this.prepareEvaluator(sheet, row, col, formula);
      CellValue result = eval.getResult();
      Object converted = eval.engine.toObject(result);
      return ValueUtils.copyAndStoreValue(formula, converted);
   }

   public static void collectValues(Formula formula, SheetModel sheet, int row, int col, ArrayList values) {
      EditorContextAccess.getDispatcher(sheet.getBook().getDocumentKey()).collectValuesInternal(formula, sheet, row, col, values);
   }

   private void collectValuesInternal(Formula formula, SheetModel sheet, int row, int col, ArrayList values) {
      CallContext eval = this.prepareEvaluator(sheet, row, col, formula);
      CellValue result = eval.getResult();
      // A range result is first resolved to its values, so the matrix branch adds them in
      // row-major order. Any other result adds one converted object.
      if (result instanceof RangeCell) {
         result = eval.engine.resolveRange((RangeCell)result);
      }

      if (result instanceof MatrixCell) {
         MatrixCell matrix = (MatrixCell)result;
         int rows = matrix.rowCount;
         int coreCols = matrix.columnCount;
         int cols = coreCols & '\uffff';
         for(int rowIdx = 0; rowIdx < rows; ++rowIdx) {
            for(int colIdx = 0; colIdx < cols; ++colIdx) {
               values.add(matrix.get(rowIdx, colIdx));
            }
         }
      } else {
         values.add(eval.engine.toObject(result));
      }

   }

   public static Object formatCell(String text, SheetModel sheet, int row, int col, String option, int mode) {
      return EditorContextAccess.getDispatcher(sheet.getBook().getDocumentKey()).formatCellText(text, sheet, row, col, option, mode);
   }

   /**
    * Text that yields no formula gives null, and a volatile formula gives a fixed string without
    * being evaluated. Reference results are handled below, matrices become braced text, and
    * anything else is converted to an object, with null turned into CommonValues.EMPTY.
    */
   public Object formatCellText(String text, SheetModel sheet, int row, int col, String option, int mode) {
      Formula formula = FormulaEvaluator.evaluateRefs(text, sheet, row, col);
      if (formula == null) {
         return null;
      } else if (formula.isVolatile()) {
         return "\u53ef\u53d8\u7684";
      } else {
         CallContext eval = this.prepareEvaluator(sheet, row, col, formula);
         CellValue result = eval.getResult();
         short type = result.getType();
         StringBuilder sb;
         switch(type) {
         case 4:
         case 18:
            CellRef ref = CellRef.fromValue(result, sheet);
            // A reference spanning every row of the sheet
            if (ref.lastRow - ref.firstRow == 1048575) {
               if (ref.firstColumn == ref.lastColumn) {
                  return type == 4 ? FormulaWriter.areaText(ref, sheet, row, col) : ErrorTexts.get(12);
               }

               return "{...}";
            }

            // There is no break here: the converted matrix falls into case 16.
            result = eval.engine.toMatrix(result);
         case 16:
            sb = new StringBuilder();
            MatrixCell matrix = (MatrixCell)result;
            int rows = matrix.rowCount;
            int cols = matrix.columnCount & '\uffff';
            // A 1 by 1 matrix is written without braces. With separators "," and ";", a 2 by 2
            // matrix of a, b, c, d becomes {a,b;c,d}. Each value is followed by a column
            // separator, the row's last one is replaced by a row separator, and the final row
            // separator is removed.
            boolean single = rows == 1 && cols == 1;
            if (!single) {
               sb.append('{');
            }

            for(int rowIdx = 0; rowIdx < rows; ++rowIdx) {
               for(int colIdx = 0; colIdx < cols; ++colIdx) {
                  Object element = matrix.get(rowIdx, colIdx);
                  // Null becomes 0, strings are quoted, numbers and booleans are formatted, and
                  // any other element becomes error text 7.
                  if (element == null) {
                     sb.append("0");
                  } else if (element instanceof String) {
                     sb.append(FormulaWriter.quoteDouble((String)element));
                  } else if (!(element instanceof Number) && !(element instanceof Boolean)) {
                     sb.append(ErrorTexts.get(7));
                  } else {
                     sb.append(EvalEngine.formatValue(element));
                  }

                  sb.append(ListSeparator.columnSeparator());
                  // Once the text reaches 255 characters the rest of that row is skipped; later
                  // rows are still written.
                  if (sb.length() >= 255) {
                     break;
                  }
               }

               sb.delete(sb.length() - 1, sb.length());
               sb.append(ListSeparator.rowSeparator());
            }

            sb.delete(sb.length() - 1, sb.length());
            if (!single) {
               sb.append('}');
            }

            return sb.toString();
         default:
            Object value = eval.engine.toObject(result);
            if (value == null) {
               value = CommonValues.EMPTY;
            }

            return value;
         }
      }
   }

   /**
    * These four methods read and write fields of the RecalcEngine stored by setConfig, which must
    * be called first.
    */
   public boolean isAutoCalc() {
      return this.config.dirty;
   }

   public boolean isIterative() {
      return this.config.suspended;
   }

   public void setIterative(boolean iterative) {
      this.config.suspended = iterative;
   }

   public boolean isStrict() {
      return this.config.calculating;
   }

   /**
    * Resets the shared engine and releases the main evaluator, plus the helper if it was created.
    * Pooled contexts are left as they are.
    */
   public void reset() {
      this.context.reset();
      this.evaluator.release();
      if (this.helper != null) {
         this.helper.release();
      }

   }
}
