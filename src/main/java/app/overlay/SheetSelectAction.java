/*
 * Undoable edit that reselects a recorded sheet. Undo and redo both select that sheet, looked up
 * by its current index, in the workbook it belonged to at construction.
 */
package app.overlay;

import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import emo.doors.edit.AbstractEdit;

class SheetSelectAction extends AbstractEdit {
   SheetModel sheet;
   Workbook view;

   SheetSelectAction(SheetModel sheet) {
      this.sheet = sheet;
      this.view = sheet.getWorkbook();
   }

   @Override
   public boolean undo() {
      if (!super.undo()) {
         return false;
      } else {
         this.view.selectSheet(this.sheet.getSheetIndex());
         return true;
      }
   }

   @Override
   public boolean redo() {
      if (!super.redo()) {
         return false;
      } else {
         this.view.selectSheet(this.sheet.getSheetIndex());
         return true;
      }
   }

   @Override
   public void die() {
      // Clears both references, so the action no longer holds the sheet or the workbook.
      this.sheet = null;
      this.view = null;
   }
}
