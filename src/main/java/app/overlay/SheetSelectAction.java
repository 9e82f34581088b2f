package app.overlay;

import core.model.sheet.SheetModel;
import core.model.sheet.Workbook;
import emo.doors.undo.AbstractEdit;

/**
 * Undo and redo both select this sheet again, with its index read at the time of the call.
 */
class SheetSelectAction extends AbstractEdit {
   SheetModel sheet;
   Workbook view;

   SheetSelectAction(SheetModel sheet) {
      this.sheet = sheet;
      // The workbook is taken from the sheet once, at construction.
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
      this.sheet = null;
      this.view = null;
   }
}
