/*
 * Handles menu and toolbar commands that arrive as numeric codes. superPerform maps each code it
 * knows to pane switching, drawing commands, shape dialogs, printing or print preview, dialogs or
 * clip-art insertion, and returns false only for codes it does not list. doSpecial passes code 95
 * with its string value to handleString. insertClipArt takes a solid object from the shape
 * mediator, sizes and places it by the view's application type, then selects it, records it as an
 * undoable add and opens it for editing. All work goes through the inherited mainControl.
 */
package emo.system.clipart;

import office.apps.presentation.SlideEditor;
import office.apps.shape.mediator.DocumentShapeMediator;
import app.model.sheet.Workbook;
import office.pane.task.TaskPane;
import office.print.preview.PrintPreview;
import app.text.view.DocumentView;
import emo.file.print.PrintSettings;
import office.tools.dialog.ToolsDialog;
import office.ui.dialog.platform.PlatformDialog;
import app.res.text.undo.UndoNames;

import emo.ebeans.EMenuItem;
import emo.ebeans.HyperErrorDialog;
import emo.ebeans.UIConstants;
import emo.ebeans.data.Methods;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.system.DocumentEvent;

import java.awt.Rectangle;

/**
 * Overrides doSpecial and superPerform from Methods; handleString, onCancel, onSelectionChanged
 * and resetState have empty bodies, so commands routed to them change nothing.
 */
public class ClipArtActions extends Methods {
    protected void handleString(String value) {
   }

   /**
    * Sets task pane type 3; if no pane is active afterwards it shows sidebar pane 1, otherwise it
    * refreshes the active pane. applyPresetTwo does the same with type 2.
    */
   public void applyPresetThree() {
      this.mainControl.getTaskPaneManager().setPaneType(3);
      TaskPane pane = this.mainControl.getTaskPaneManager().getActivePane();
      if (pane == null) {
         this.mainControl.sidebar.setPaneVisible(1, true);
      } else {
         pane.refresh();
      }

   }

   public void onCancel() {
   }

   @Override
   public Object doSpecial(int command, int action, Object value) {
      switch (command) {
         case 95:
            this.handleString((String)value);
            return this;
         default:
            return null;
      }
   }

   public void onSelectionChanged(int index) {
   }

   @Override
   protected final boolean superPerform(int command, int action, EMenuItem item, int index, int option) {
      switch (command) {
         case 103:
            this.insertClipArt();
            return true;
         // Any open edit is finished and action 23 run before index chooses the drawing command
         // (0) or one of seven shape dialogs; an unknown index still reports the command as
         // handled.
         case 104:
            this.mainControl.finishEditing();
            this.mainControl.getActions().execute(23, null);
            switch (index) {
               case 0:
                  this.mainControl.setCommandMode(1);
                  this.mainControl.startCommand(new int[]{27, 2, 0});
                  return true;
               case 1:
                  this.mainControl.getShapeDialogs().show(this.mainControl, 2);
                  return true;
               case 2:
                  this.mainControl.getShapeDialogs().show(this.mainControl, 4);
                  return true;
               case 3:
                  this.mainControl.getShapeDialogs().show(this.mainControl, 14);
                  return true;
               case 4:
                  this.mainControl.getShapeDialogs().show(this.mainControl, 17);
                  return true;
               case 5:
                  this.mainControl.getShapeDialogs().show(this.mainControl, 20);
                  return true;
               case 6:
                  this.mainControl.getShapeDialogs().show(this.mainControl, 21);
                  return true;
               case 7:
                  this.mainControl.getShapeDialogs().show(this.mainControl, 19);
                  return true;
               default:
                  return true;
            }
         case 106:
            // Index 3 opens the print preview and index 0 prints the document view directly; any
            // other index does nothing but still returns true.
            if (index == 3) {
               // The preview is prepared and editing switched off before progress starts, so the
               // indicator covers only the open call.
               PrintPreview.prepare(this.mainControl);
               this.mainControl.getActions().setEditing(false);
               this.mainControl.getActions().setMode(0);
               this.mainControl.progress.start(16);
               // The progress indicator is only stopped here when the preview did not open
               if (!PrintPreview.open(PrintSettings.getDocumentView(this.mainControl))) {
                  this.mainControl.progress.stop();
               }
            } else if (index == 0) {
               DocumentView documentView = PrintSettings.getDocumentView(this.mainControl);
               documentView.getController().getPrinter().print(documentView);
            }
            return true;
         case 111:
            this.onCancel();
            return true;
         case 112:
            this.applyPresetTwo();
            return true;
         case 123:
            // Nothing is selected while mainControl is locked; the index is shifted down by one,
            // so index 1 selects item 0.
            if (!this.mainControl.locked) {
               this.mainControl.selectItem(null, index - 1);
            }

            return true;
         case 125:
            // Index 0 resets state and clears toolbar item 125, index 1 forwards to perform, index
            // 3 inserts through the shape mediator; other indexes are ignored.
            if (index == 0) {
               this.resetState(index);
               this.mainControl.getToolbarManager().setItemSelected(125, false);
            } else if (index == 1) {
               this.mainControl.getActions().perform(13, -34, -1, null, 0, 0);
            } else if (index == 3) {
               this.mainControl.getShapeMediator().insertEvermorePlug();
            }

            return true;
         case 126:
            this.mainControl.panels.setVisible(30, true);
            return true;
         case 127:
            this.applyPresetThree();
            return true;
         case 128:
            this.mainControl.getActions().doSpecial(11, 128, -1, null);
            this.mainControl.getToolbarManager().setItemSelected(128, false);
            return true;
         case 129:
            // The auto shape and button flag are set before the command starts, and index is
            // passed inside the command array.
            this.mainControl.getDrawState().setAutoShape(3840);
            this.mainControl.getDrawState().selectButton = true;
            this.mainControl.setCommandMode(1);
            this.mainControl.startCommand(new int[]{15, index, -1});
            return true;
         case 571:
            // The dialog opens only when UIConstants.OS is 0; on other values the command is still
            // reported as handled.
            if (UIConstants.OS == 0) {
               new PlatformDialog(this.mainControl, this.mainControl.getMainFrame(), true);
            }

            return true;
         case 655:
            new ToolsDialog(this.mainControl, this.mainControl.getMainFrame(), true);
            return true;
         case 667:
            IShapeMediator mediator = this.mainControl.getShapeMediator();
            // For app type 3 the mediator returned by call(3, null) replaces the current one
            // before insertOrganization runs.
            if (mediator.getView().getAppType() == 3) {
               mediator = (IShapeMediator)mediator.call(3, null);
            }

            mediator.insertOrganization();
            return true;
         default:
            return false;
      }
   }

   /**
    * Shows an error dialog with a fixed message saying clip art is not installed and must be
    * downloaded.
    */
   public void showNotInstalledDialog() {
      HyperErrorDialog.showHyperErrorDialog("示例办公个人版没有安装剪贴画，请到示例网站下载安装。");
   }

   /**
    * Ends with the new object selected, on the undo history and in edit mode.
    */
   public void insertClipArt() {
      IShapeMediator mediator = this.mainControl.getShapeMediator();
      ISolidObject solidObject = mediator.getSolidObject(15);
      ShapeView view;
      // A document mediator resolves its view from the document view; other mediators use their
      // default view.
      if (mediator instanceof DocumentShapeMediator) {
         DocumentView documentView = PrintSettings.getDocumentView(this.mainControl);
         view = mediator.getView(documentView);
      } else {
         view = mediator.getView();
      }

      Rectangle viewPort;
      float shapeWidth;
      float centerY;
      // In a sheet (app type 0) the shape is tied to the active book, sheet and sheet view.
      if (view.getAppType() == 0) {
         Workbook workbook = this.mainControl.getSpreadsheet().getBookManager().getActiveBook();
         solidObject.getShapeByPointer().setBookName(workbook.getBookName());
         solidObject.getShapeByPointer().setSheetID(workbook.getSheetID());
         solidObject.getShapeByPointer().setSheetViewID(workbook.getSheetViewID());
      }

      if (view.getAppType() == 2) {
         // Fixed size, centered around the point (480, 350)
         float slideShapeHeight = 145.42F;
         float slideShapeWidth = 546.8F;
         solidObject.setChangeContent(false);
         // With the fixed width and height this spans x 206.6 to 753.4 and y 277.29 to 422.71.
         solidObject.setStartEnd(480.0F - slideShapeWidth / 2.0F, 350.0F - slideShapeHeight / 2.0F, 480.0F + slideShapeWidth / 2.0F, 350.0F + slideShapeHeight / 2.0F);
         solidObject.setChangeContent(true);
         DocumentEvent documentEvent = this.mainControl.getDocumentEvent();
         // The property is unboxed, so a null mode throws NullPointerException; only modes 0, 1
         // and 3 update the slide editor and store the mode under property 51.
         int mode = (Integer)documentEvent.getProperty(43, (Object)null);
         if (mode == 1 || mode == 0 || mode == 3) {
            ((SlideEditor)documentEvent.getProperty(46, (Object)null)).update(null);
            documentEvent.setProperty(51, mode);
         }
      } else {
         // Fixed size, centered in the visible part of the view (in a sheet, at the active cell)
         float shapeHeight = 113.39F;
         shapeWidth = 311.81F;
         viewPort = mediator.getViewPortSize();
         // width is halved with integer division before scaling; for viewport x 0, width 1000 and
         // scale 2, centerX is 250, giving x 94.095 to 405.905. centerY divides by scale over
         // WHScale, so height 600, scale 2 and WHScale 1 give 150.
         float centerX = (float)((double)(viewPort.x + viewPort.width / 2) / view.getViewScale());
         centerY = (float)((double)(viewPort.y + viewPort.height / 2) / (view.getViewScale() / view.getWHScale()));
         if (view.getAppType() == 0) {
            // In a sheet the box stands at the active cell, its top-left corner where the drawing
            // tools put a new shape.
            java.awt.Point cell = this.mainControl.getActiveView().getDrawingTools().activeCellOrigin();
            // Adding half the size to the cell origin makes the box's top-left corner land exactly
            // on that origin.
            centerX = cell.x + shapeWidth / 2.0F;
            centerY = cell.y + shapeHeight / 2.0F;
         }
         solidObject.setChangeContent(false);
         solidObject.setStartEnd(centerX - shapeWidth / 2.0F, centerY - shapeHeight / 2.0F, centerX + shapeWidth / 2.0F, centerY + shapeHeight / 2.0F);
         solidObject.setChangeContent(true);
      }

      // Clearing the selection first leaves the new object as the only one selected; its state is
      // synchronized before addObject, whose result becomes the undoable edit.
      view.getMediator().deSelectAll();
      view.getMediator().select(solidObject, false);
      view.getMediator().synchronizeState(solidObject);
      String editName = UndoNames.getPresentationName(solidObject);
      view.getMediator().fireUndoableEditUpdate(view.getMediator().addObject(solidObject), editName);
      // Editing begins only after the object is added and its undo edit fired.
      view.beginEdit(solidObject);
   }

   public void applyPresetTwo() {
      this.mainControl.getTaskPaneManager().setPaneType(2);
      TaskPane pane = this.mainControl.getTaskPaneManager().getActivePane();
      if (pane == null) {
         this.mainControl.sidebar.setPaneVisible(1, true);
      } else {
         pane.refresh();
      }

   }

   /**
    * Called by command 125 with index 0; its body is empty.
    */
   public void resetState(int index) {
   }
}
