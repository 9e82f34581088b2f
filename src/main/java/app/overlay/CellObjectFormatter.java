/*
 * Opens an object-format dialog for the object in the active cell and, if the user confirms,
 * writes the result back with an undo list. The constructor picks the active cell, and applyFormat
 * unwraps wrappers and formulas down to a Linkable and shows the dialog on it. On confirmation,
 * commitFormat copies the edited attributes into the cell's stored form, stores it and refreshes
 * links. The cell is then recalculated and the change embedded.
 */
package app.overlay;

import app.cell.ChartValue;
import app.formula2.ObjectFormatDialog;
import app.hyperlink.LinkUtil;
import app.media.insert.MediaItem;
import app.print.action.ObjectFormatChange;
import app.util.cell.CellWrapper;
import emo.doors.CellData;
import app.model.sheet.Formula;
import app.model.sheet.Linkable;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.sheet.recalc.RecalcEngine;
import app.ss.util.EmbedSSUtil;
import emo.doors.undo.ChangeList;
import emo.ss1.command.ConversionCommand;

import java.awt.Frame;

public class CellObjectFormatter {
   /**
    * The Linkable shown in the dialog; commitFormat copies its attributes into the cell's stored
    * form.
    */
   private Linkable editingObject;
   private Frame frame;

   /**
    * All the work happens in the constructor: with a null workbook it only keeps the frame,
    * otherwise it formats the object in the active sheet's active cell.
    */
   public CellObjectFormatter(Frame frame, Workbook workbook) {
      this.frame = frame;
      if(workbook == null) {
         return;
      }

      SheetModel sheet = workbook.getActiveSheet();
      int row = sheet.getActiveRow();
      int column = sheet.getActiveColumn();
      Object cell = sheet.getCellObject(row, column);
      // The cell object is passed twice: once kept as the original cell for commitFormat, once as
      // the target to unwrap.
      this.applyFormat(workbook, sheet, row, column, cell, cell);
   }

   /**
    * Unwrapping recurses into a wrapper's content or a formula's value but does not return
    * afterwards, so the checks below still run on the outer target as well.
    */
   private void applyFormat(Workbook workbook, SheetModel sheet, int row, int column, Object cell, Object target) {
      if(target instanceof CellWrapper) {
         this.applyFormat(workbook, sheet, row, column, cell, ((CellWrapper)target).getWrapped());
      }

      if(target instanceof Formula) {
         this.applyFormat(workbook, sheet, row, column, cell, ((Formula)target).getValue());
      }

      if(target != null) {
         boolean fromCellData = false;
         // Chart values other than media items are edited through the cell's CellData instead.
         // fromCellData then skips commitFormat and the recalculation, leaving setCellData as the
         // only write.
         if(target instanceof ChartValue && !(target instanceof MediaItem)) {
            target = sheet.getCellData(row, column);
            fromCellData = true;
         }

         if(target instanceof Linkable) {
            ChangeList changes = new ChangeList();
            // Both undo edits are queued before the dialog opens; the list is closed and embedded
            // only when the user confirms.
            changes.addEdit(new ObjectFormatChange(workbook.getContainer().getApplication(), workbook.getDocumentId(), sheet.getSheetId(), row, column, (Linkable)target));
            changes.addEdit(new ConversionCommand(sheet, row, column, row, column, 1));
            this.editingObject = (Linkable)target;
            ObjectFormatDialog dialog = new ObjectFormatDialog(this.frame, this.editingObject);
            dialog.show();
            boolean confirmed = dialog.isConfirmed();
            if(confirmed) {
               if(target instanceof CellData) {
                  sheet.setCellData(row, column, (CellData)target, 1);
               }

               if(!fromCellData) {
                  this.commitFormat(target, cell, sheet, row, column);
                  // Recalculates only the edited cell, with start and end both at row, column.
                  RecalcEngine.recalcRange(workbook, sheet, row, column, row, column);
               }

               changes.end();
               if(confirmed) {
                  EmbedSSUtil.embedCell(changes, workbook, "对象格式化");
                  sheet.setModifiedFlag(16777216L);
                  workbook.refreshView();
               }
            }
         }
      }

   }

   /**
    * Copies eleven visual properties from source to target; the target keeps everything else.
    */
   private void copyAttributes(Linkable source, Linkable target) {
      target.setFillColor(source.getFillColor());
      target.setLineColor(source.getLineColor());
      target.setLineStyle(source.getLineStyle());
      target.setLineWidth(source.getLineWidth());
      target.setTransparency(source.getTransparency());
      target.setWidth(source.getWidth());
      target.setHeight(source.getHeight());
      target.setRotation(source.getRotation());
      target.setHorizontalScale(source.getHorizontalScale());
      target.setVerticalScale(source.getVerticalScale());
      target.setPlacement(source.getPlacement());
   }

   /**
    * Called from applyFormat, target is always editingObject itself, set just before the dialog,
    * so the else branch runs. A formula cell, or a wrapper around a formula, gets the edited
    * attributes copied into its value and the cell object itself is stored. A wrapper around
    * anything else gets the edited object as content. Any other cell is replaced by the edited
    * object.
    */
   private void commitFormat(Object target, Object cell, SheetModel sheet, int row, int column) {
      if(target != this.editingObject && target instanceof Linkable) {
         this.copyAttributes(this.editingObject, (Linkable)target);
      } else {
         if(cell instanceof Formula) {
            this.copyAttributes(this.editingObject, (Linkable)((Formula)cell).getValue());
            target = cell;
         }

         if(cell instanceof CellWrapper) {
            CellWrapper wrapper = (CellWrapper)cell;
            if(wrapper.getWrapped() instanceof Formula) {
               this.copyAttributes(this.editingObject, (Linkable)((Formula)wrapper.getWrapped()).getValue());
            } else {
               wrapper.setContent(target);
            }
            target = cell;
         }
      }

      sheet.setCellObject(row, column, target, 1);
      // Refreshes links in the 1 by 1 range at the edited cell.
      LinkUtil.refreshLinksInRange(row, column, 1, 1, sheet);
   }
}
