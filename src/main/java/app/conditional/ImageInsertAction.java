/*
 * Undoable edit that swaps a sheet's image file. Each undo or redo loads the stored file onto the
 * sheet and keeps the file the sheet had before, so the same swap serves both directions. The
 * sheet is looked up again by book and sheet index on every swap, not held directly.
 */
package app.conditional;

import app.input.SheetView;
import app.model.sheet.SheetModel;
import emo.commonkit.image.MediaUtil;
import emo.doors.edit.AbstractEdit;

import java.awt.image.BufferedImage;
import java.io.File;

class ImageInsertAction extends AbstractEdit {
   private SheetView owner;
   private int styleIndex;
   private int sheetIndex;
   private File imageFile;

   ImageInsertAction(SheetView owner, SheetModel sheet, File imageFile) {
      this.owner = owner;
      this.sheetIndex = sheet.getSheetIndex();
      // Holds the workbook's index, which getBook later uses to find the sheet again on each swap.
      this.styleIndex = sheet.getWorkbook().getIndex();
      this.imageFile = imageFile;
   }

   @Override
   public void die() {
      super.die();
      this.imageFile = null;
   }

   @Override
   public boolean undo() {
      if (!super.undo()) {
         return false;
      } else {
         this.applyImage();
         return true;
      }
   }

   @Override
   public boolean redo() {
      if (!super.redo()) {
         return false;
      } else {
         this.applyImage();
         return true;
      }
   }

   // Puts the stored image on the sheet and keeps the sheet's previous image file for the next swap
   private void applyImage() {
      SheetModel sheet = this.owner.getDocument().getMainControl().getApplication().getBook(this.styleIndex).getWorkbook().getSheetAt(this.sheetIndex);
      String path = sheet.getImagePath();
      // The current path is captured before it is overwritten, so the next undo or redo can put it
      // back. A null path means the sheet had no image.
      File previousFile = path == null ? null : new File(path);
      BufferedImage image = null;
      if (this.imageFile != null) {
         // A null stored file leaves image null, so the swap clears the sheet's image.
         image = MediaUtil.loadImage(this.imageFile.getPath(), false, null, false);
      }

      sheet.setImage(image);
      sheet.setImagePath(this.imageFile == null ? null : this.imageFile.getAbsolutePath());
      // The paint flag follows whether an image was actually loaded, not whether a path was set.
      this.owner.getPaintState().imageShown = image != null;
      this.imageFile = previousFile;
      if (this.owner != null) {
         this.owner.repaint();
      }

   }
}
