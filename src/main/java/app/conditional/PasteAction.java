/*
 * Undoable edit for one cell's data. The constructor takes a snapshot of the cell. Each undo or
 * redo swaps that snapshot with what the cell holds, so every call reverses the one before it.
 * After each swap the chart wizard is refreshed for the sheet's context.
 */
package app.conditional;

import app.layout.ChartHolder;
import emo.doors.CellData;
import app.model.sheet.SheetModel;
import emo.chart.dialog.wizard.ChartWizard;
import emo.doors.edit.AbstractEdit;

class PasteAction extends AbstractEdit {
   ChartHolder owner;
   CellData savedFormat;
   SheetModel sheet;
   int row;
   int column;

   PasteAction(ChartHolder owner, SheetModel sheet, int row, int column) {
      this.owner = owner;
      this.sheet = sheet;
      this.row = row;
      this.column = column;
      // The snapshot is taken at construction, so the action must be created before the cell is
      // changed.
      this.savedFormat = sheet.getCellData(row, column);
   }

   public PasteAction(SheetModel sheet, int row, int column) {
      // No chart holder is needed, because the swap only uses the sheet and the cell position.
      this(null, sheet, row, column);
   }

   @Override
   public void die() {
      this.savedFormat = null;
      this.sheet = null;
      super.die();
   }

   @Override
   public boolean undo() {
      if (!super.undo()) {
         return false;
      } else {
         this.applyFormat();
         return true;
      }
   }

   @Override
   public boolean redo() {
      if (!super.redo()) {
         return false;
      } else {
         this.applyFormat();
         return true;
      }
   }

   // Swaps the stored cell data with the data currently in the cell
   private void applyFormat() {
      CellData current = this.sheet.getCellData(this.row, this.column);
      this.sheet.setCellData(this.row, this.column, this.savedFormat);
      // Keeping the replaced data lets the next redo or undo restore it.
      this.savedFormat = current;
      ChartWizard.refresh(this.sheet.getOwner().getContext());
   }
}
