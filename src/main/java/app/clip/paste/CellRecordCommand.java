/*
 * Undo command that rewrites the stored values of recorded formula cells: undo replays the pending
 * records and then the original records, and redo replays the redo cells and then the redo
 * records.
 */
package app.clip.paste;

import app.model.sheet.Formula;
import app.model.sheet.SheetModel;
import app.ref.CellRef;
import emo.doors.value.CellValue;
import app.sheet.recalc.RangeTracker;
import app.sheet.recalc.RecalcEngine;
import emo.doors.undo.ChangeCommand;
import emo.sheet.PivotContainer;
import emo.system.AppContext;

import java.util.Vector;

public class CellRecordCommand extends ChangeCommand {
   AppContext system;
   private Vector cellRecords;
   private Vector redoCells;
   private Vector pendingCells;
   private Vector redoRecords;

   /**
    * The array needs at least four vectors: [0] is applied last on undo, [1] first on redo, [2]
    * first on undo and [3] last on redo.
    */
   public CellRecordCommand(AppContext system, Vector[] records) {
      this.system = system;
      this.cellRecords = records[0];
      this.redoCells = records[1];
      this.pendingCells = records[2];
      this.redoRecords = records[3];
   }

   @Override
   public boolean undo() {
      applyRecords(this.system, this.pendingCells);
      applyRecords(this.system, this.cellRecords);
      return true;
   }

   @Override
   public boolean redo() {
      applyRecords(this.system, this.redoCells);
      applyRecords(this.system, this.redoRecords);
      return true;
   }

   // Records are stored as triples: cell reference, formula values, recalc flag
   private static void applyRecords(AppContext system, Vector records) {
      // Walks from the end in steps of three, so the size must be a multiple of three; within each
      // triple the Boolean comes last, preceded by the CellValue array and then the CellRef.
      for(int index = records.size() - 1; index >= 0; index -= 3) {
         boolean recalc = (Boolean)records.get(index);
         CellValue[] values = (CellValue[])records.get(index - 1);
         CellRef ref = (CellRef)records.get(index - 2);
         SheetModel sheet = system.getDocuments().getDocument(ref.sheetName).getWorkbook().getSheetByIndex(ref.sheetIndex);
         Object cellValue = sheet.getCellValue(ref.row, ref.col);
         if (cellValue instanceof Formula) {
            Formula formula = (Formula)cellValue;
            boolean plainFormula = false;
            if (formula.getKind() == 0) {
               plainFormula = true;
            }

            // Plain formulas have their tracked references removed before the values change and
            // added back afterwards, so tracking follows the new values.
            if (plainFormula) {
               RangeTracker.updateReferences((PivotContainer)sheet, ref.row, ref.col, cellValue, false);
            }

            formula.setValues(values);
            if (plainFormula) {
               RangeTracker.updateReferences((PivotContainer)sheet, ref.row, ref.col, cellValue, true);
            }

            if (recalc) {
               RecalcEngine.adjustFormulaCell(sheet, ref.row, ref.col, formula);
            }

            // A kind 1 formula is set to kind 0 once its values are applied; cells that no longer
            // hold a formula are skipped.
            if (formula.getKind() == 1) {
               formula.setKind(0);
            }
         }
      }

   }

   @Override
   public void release() {
      // All record vectors and the context are dropped, so undo or redo after release would fail
      // on null.
      super.release();
      this.cellRecords = null;
      this.redoCells = null;
      this.pendingCells = null;
      this.redoRecords = null;
      this.system = null;
   }
}
