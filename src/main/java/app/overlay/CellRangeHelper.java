/*
 * Chooses which data-validation range to open the validity dialog with for the current selection,
 * and offers static lookups of the rule covering a cell. showFormatDialog tests each selection
 * against every validation range and asks the user when the matched rules disagree. When a range
 * only partly overlaps the selection, it falls back to isUniformRange, a cell-by-cell comparison.
 * getFormattedCell finds the covering range through findPageAt, clones its rule, and can re-base
 * formula bounds via copyShiftedCell. It also leaves the range's top-left in two static fields
 * that isUniformRange reads after each call.
 */
package app.overlay;

import app.formula.FormulaCalculator;
import app.formula.FormulaRefUtil;
import app.input.SheetView;
import app.sheet.edit.DataValidation;
import app.sheet.edit.ValidationRange;
import app.model.sheet.Formula;
import app.model.sheet.SheetModel;
import app.sheet.validation.ValidityDialog;
import app.ss.util.EmbedSSUtil;
import emo.doors.CellRange;
import emo.sheet.layout.EditorContextAccess;
import emo.system.MessageBox;

import java.awt.Frame;
import java.awt.Rectangle;
import java.util.Vector;

public class CellRangeHelper {
   /**
    * Inclusive limits of zero-based indices: 1048575 and 16383 give 1,048,576 rows and 16,384
    * columns.
    */
   public static final int MIN_ROW = 0;
   public static final int MIN_COL = 0;
   public static final int MAX_ROW = 1048575;
   public static final int MAX_COL = 16383;
   private Frame parentFrame;
   /**
    * Top-left of the range found by the last getFormattedCell that returned a rule. Every caller
    * shares these fields, and a lookup that finds no range leaves them unchanged, so they must be
    * read right after a call that returned a rule.
    */
   public static int lastOffsetRow;
   public static int lastOffsetCol;

   public CellRangeHelper() {
   }

   public CellRangeHelper(Frame parentFrame) {
      this.parentFrame = parentFrame;
   }

   public void showFormatDialog(SheetView view) {
      SheetModel sheet = view.getSheet();
      int activeRow = sheet.getActiveRow();
      int activeColumn = sheet.getActiveColumn();
      Vector validations = sheet.getValidationRanges();
      if(validations == null) {
         (new ValidityDialog(this.parentFrame, view, (ValidationRange)null, activeRow, activeColumn, sheet)).show();
      } else {
         int validationCount = validations.size();
         Vector selections = sheet.getSelectedRanges();
         int selectionCount = selections.size();
         ValidationRange selected = null;
         DataValidation validation = null;
         boolean contained = false;
         boolean intersected = false;
         int top = 0;
         int left = 0;

         for(int selectionIndex = 0; selectionIndex < selectionCount; ++selectionIndex) {
            CellRange selection = (CellRange)selections.elementAt(selectionIndex);
            // Columns become x and rows become y in the Rectangle.
            Rectangle selectionBounds = new Rectangle(selection.getStartColumn(), selection.getStartRow(), selection.getWidth(), selection.getHeight());

            for(int index = 0; index < validationCount; ++index) {
               // Each range is cloned, so the one handed to the dialog is not the sheet's own
               // entry.
               ValidationRange range = (ValidationRange)((ValidationRange)validations.elementAt(index)).clone();
               Rectangle rangeBounds = range.toRectangle();
               // A range holding the whole selection sets contained, a partial overlap sets
               // intersected, and disjoint ranges are skipped. selected ends as the last range
               // that passed either test.
               if(rangeBounds.contains(selectionBounds)) {
                  contained = true;
               } else {
                  if(!rangeBounds.intersects(selectionBounds)) {
                     continue;
                  }

                  intersected = true;
               }

               selected = range;
               // The first matching rule and its top-left become the reference, and each later
               // match is compared with it at its own origin. If they differ, the user is asked
               // and the method ends: answer 0 opens the dialog with no range, and any other
               // answer does nothing more.
               if(validation == null) {
                  validation = range.getValidation();
                  top = range.getTop();
                  left = range.getLeft();
               } else {
                  DataValidation other = range.getValidation();
                  if(!validation.matches(other, top, left, range.getTop(), range.getLeft(), false)) {
                     if(MessageBox.showMessage("w20020") == 0) {
                        (new ValidityDialog(this.parentFrame, view, (ValidationRange)null, activeRow, activeColumn, sheet)).show();
                     }

                     return;
                  }
               }
            }
         }

         // On partial overlap, the last match is kept if every selected cell carries the same
         // rule. Otherwise answer 0 keeps it, 1 opens the dialog empty, and higher answers cancel.
         // With no overlap of either kind, the dialog also opens empty.
         if(intersected) {
            if(!this.isUniformRange(sheet, selections)) {
               int answer = MessageBox.showMessage("c60021");
               if(answer > 1) {
                  return;
               }

               if(answer == 1) {
                  selected = null;
               }
            }
         } else if(!contained) {
            selected = null;
         }

         (new ValidityDialog(this.parentFrame, view, selected, activeRow, activeColumn, sheet)).show();
      }
   }

   /**
    * Walks every cell of every selection and compares its rule with the first cell's, each at its
    * own range's top-left. When the first cell has no rule, any later cell with one makes the
    * range mixed: selection A1:B1 with a rule only on B1 gives null at A1, then a rule at B1, so
    * false.
    */
   private boolean isUniformRange(SheetModel sheet, Vector selections) {
      int selectionCount = selections.size();
      DataValidation first = null;
      boolean atStart = true;
      int firstTop = 0;
      int firstLeft = 0;

      for(int selectionIndex = 0; selectionIndex < selectionCount; ++selectionIndex) {
         CellRange selection = (CellRange)selections.elementAt(selectionIndex);
         int endRow = selection.getEndRow();
         int endColumn = selection.getEndColumn();

         for(int row = selection.getStartRow(); row <= endRow; ++row) {
            for(int column = selection.getStartColumn(); column <= endColumn; ++column) {
               // first is also null after a ruleless first cell, so atStart is what keeps later
               // cells out of this branch.
               if(atStart && first == null) {
                  first = getFormattedCell(sheet, row, column, false);
                  firstTop = lastOffsetRow;
                  firstLeft = lastOffsetCol;
                  atStart = false;
               } else {
                  DataValidation current = getFormattedCell(sheet, row, column, false);
                  if(first == null && current != null || first != null && !first.matches(current, firstTop, firstLeft, lastOffsetRow, lastOffsetCol, false)) {
                     return false;
                  }
               }
            }
         }
      }

      return true;
   }

   /**
    * Returns a clone of the first range in list order that contains the cell. It returns null when
    * the sheet has no list, the list is empty, or no range covers the cell.
    */
   protected static ValidationRange findPageAt(SheetModel sheet, int row, int column) {
      Vector validations = sheet.getValidationRanges();
      if(validations != null) {
         int count = validations.size();
         if(count != 0) {
            for(int index = 0; index < count; ++index) {
               ValidationRange range = (ValidationRange)validations.elementAt(index);
               if(range != null && range.contains(row, column)) {
                  return (ValidationRange)range.clone();
               }
            }

            return null;
         }
      }

      return null;
   }

   /**
    * Clones the covering range's rule, shifted if asked, and records the range's top-left in
    * lastOffsetRow and lastOffsetCol only when a range is found.
    */
   public static DataValidation getFormattedCell(SheetModel sheet, int row, int column, boolean shift) {
      ValidationRange range = findPageAt(sheet, row, column);
      if(range != null) {
         DataValidation validation = copyShiftedCell(sheet, row, column, range, shift);
         lastOffsetRow = range.getTop();
         lastOffsetCol = range.getLeft();
         return validation;
      } else {
         return null;
      }
   }

   /**
    * Always works on a clone of the range's rule. When shift is set and the cell is not the
    * range's top-left, formula minimum and maximum bounds are offset by the cell's distance from
    * it: a range at row 1, column 1 and a cell at row 4, column 3 give offsets 3 and 2. Bounds
    * that are not formulas stay as they are.
    */
   public static DataValidation copyShiftedCell(SheetModel sheet, int row, int column, ValidationRange range, boolean shift) {
      DataValidation validation = (DataValidation)range.getValidation().clone();
      if(!shift) {
         return validation;
      } else {
         int top = range.getTop();
         int left = range.getLeft();
         if(row != top || column != left) {
            Object bound = validation.getMinimum();
            if(bound instanceof Formula) {
               Object shifted = shiftRichText(sheet, (Formula)bound, top, left, row - top, column - left);
               validation.setMinimum(shifted);
            }

            bound = validation.getMaximum();
            if(bound instanceof Formula) {
               Object shifted = shiftRichText(sheet, (Formula)bound, top, left, row - top, column - left);
               validation.setMaximum(shifted);
            }
         }

         return validation;
      }
   }

   /**
    * Passes false for keepAbsolute and true for adjustRelative.
    */
   public static Object shiftRichText(SheetModel sheet, Formula formula, int row, int column, int rowOffset, int columnOffset) {
      return shiftRichTextTarget(sheet, formula, row, column, rowOffset, columnOffset, false, true);
   }

   /**
    * Builds the offset formula through FormulaRefUtil. When EmbedSSUtil reports state 0, it also
    * evaluates the formula at the destination cell (row + rowOffset, column + columnOffset) and
    * stores the result as its value; otherwise the value stays as offset left it.
    */
   public static Formula shiftRichTextTarget(SheetModel sheet, Formula formula, int row, int column, int rowOffset, int columnOffset, boolean keepAbsolute, boolean adjustRelative) {
      Formula shifted = FormulaRefUtil.offset(formula, rowOffset, columnOffset, sheet, row, column, keepAbsolute, adjustRelative);
      if(EmbedSSUtil.getState() == 0) {
         EditorContextAccess.getDispatcher(sheet.getContainer().getApplication());
         shifted.setValue(FormulaCalculator.evaluateRaw(shifted, sheet, row + rowOffset, column + columnOffset));
      }

      return shifted;
   }
}
