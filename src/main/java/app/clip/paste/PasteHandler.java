package app.clip.paste;

import app.chart.edit.ChartMediator;
import app.chart.view.SheetComponent;
import app.ss.util.EmbedSSUtil;
import app.model.sheet.ActiveEditor;
import app.model.sheet.Assistant;
import app.model.sheet.Document2;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.object.edit.DocumentSettings;
import app.object.edit.ObjectUtil;
import app.object.group.ObjectGroup;
import app.sheet.validation.CellValidator;
import app.formula.ui.FormulaBar;
import app.input.AttributeController;
import app.input.SheetView;
import app.sheet.layout.CellUtil;
import app.sheet.text.edit.TextCursor;
import app.text.view.DocumentView;
import app.cell.ChartValue;
import emo.chart.control.ChartControl;
import emo.chart.control.ChartFactory;
import app.ss.util.ImageUtil;
import emo.doors.CellData;
import emo.doors.CellRange;
import emo.doors.DocumentModel;
import emo.doors.undo.ChangeList;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext;
import emo.system.MenuState;
import emo.system.MessageBox;
import emo.system.link.ClipItem;
import emo.system.link.ops.LinkOps;
import java.awt.Image;
import java.io.File;
import java.util.Vector;

// Cut and paste state of the sheet: paste mode, edit menu states, cutting of cells and objects,
// and image objects built from clipboard data.
public class PasteHandler {
   protected static int pageIndex;

   private static int pasteOffset = 0;
   private static boolean busy = false;
   private static int lastPasteIndex = 0;
   private static boolean autoUpdate = true;
   private static int accumulatedWidth;
   private static int accumulatedHeight;
   private static boolean accumulateExtent = false;
   private static String messageKey = "w10087";
   public static boolean pasteOk = true;
   private static boolean clipRequested = false;
   private static boolean deferred;
   private static String lastMessage = null;
   private static Vector pendingItems = null;
   private static boolean cellEditFlag = false;


   public static int getPasteMode(AppContext context) {
      // Modes 1 and 3 move up by one when the pending range does not overlap the target. For
      // example, after a partial cell cut lastPasteIndex is 1, so this reports 2 unless
      // isPasteOverlapping is true. Modes 0, 2 and other values are returned unchanged.
      return !isPasteOverlapping(context) && (lastPasteIndex == 3 || lastPasteIndex == 1) ? lastPasteIndex + 1 : lastPasteIndex;
   }

   private static boolean isPasteOverlapping(AppContext context) {
      if(context.getViewContext().getWorkbookView().getActiveEditor() == null) {
         return false;
      } else {
         SheetModel sheet = context.getViewContext().getWorkbookView().getActiveEditor().getSheetModel();
         if(sheet == null) {
            return false;
         } else {
            Vector vector = sheet.getRanges();
            // Only a non-null selection holding exactly one range is checked. A null selection or
            // one with several ranges never counts as overlapping.
            if(vector != null && (vector == null || vector.size() == 1)) {
               SheetView sheetView = SheetClipUtils.getSheetPage(context, pageIndex);
               if(sheetView != null && sheetView.getCursorState() == -1) {
                  return false;
               } else if(context.getClipManager().isFromSystem()) {
                  return false;
               } else {
                  ClipItem clip = context.getClipManager().getClip(context);
                  if(clip != null && clip.getAssistant() != null && clip.getAssistant() instanceof Assistant) {
                     Assistant assistant = (Assistant)clip.getAssistant();
                     CellRange cellRange = (CellRange)vector.elementAt(0);
                     int lastRow = cellRange.getLastRow();
                     int lastCol = cellRange.getLastCol();
                     int offset = 0;
                     int rowSpan = ((CellBlock) assistant).rowSpan;
                     int colSpan = ((CellBlock) assistant).colSpan;
                     int ownerFlag = assistant.getOwnerSheet() == sheet ? 1 : 0;
                     // A target whose last row is 1048576 or last column is 16384 is never treated
                     // as overlapping.
                     if(lastRow != 1048576 && lastCol != 16384) {
                        if(busy && ownerFlag != 0) {
                           if(busy) {
                              // While busy and cutting from the same sheet, a target that starts
                              // on the cut block's first row or column does not overlap when its
                              // spans line up with the block, or when its last row and last column
                              // are both 1.
                              if(cellRange.getStartRow() == ((CellBlock) assistant).startRow && (rowSpan == lastRow && colSpan >= lastCol || lastCol == lastRow && lastRow == 1)) {
                                 return false;
                              }

                              if(cellRange.getStartCol() == ((CellBlock) assistant).startCol && (colSpan == lastCol && rowSpan >= lastRow || lastCol == lastRow && lastCol == 1)) {
                                 return false;
                              }
                           }
                        }

                        return true;
                     }

                     return false;
                  } else {
                     return false;
                  }
               }
            } else {
               return false;
            }
         }
      }
   }

   public static void resetPasteTargets(Vector vector) {
      lastPasteIndex = 0;

      for (AppContext context : (Vector<AppContext>) vector) {
         SheetView sheetView = SheetClipUtils.getSheetPage(context, pageIndex);
         if (sheetView == null) {
            sheetView = (SheetView) context.getAttachedView();
         }

         if (sheetView == null) {
            // A context with no view ends the whole loop, so contexts after it are not reset.
            // lastPasteIndex has already been cleared by then.
            return;
         }

         int cursorState = sheetView.getCursorState();
         if (cursorState != -1) {
            // The state is kept here because it is set to -1 next, and restoreCursor still needs
            // the old value. Throughout this class, -1 means no pending cursor state.
            int index = cursorState;
            sheetView.setCursorState(-1);
            sheetView.restoreCursor(index);
            if (EmbedSSUtil.level > 0) {
               sheetView.setCursor(CellUtil.defaultCursor);
            }

            if (!sheetView.isLockedView() && sheetView.getSheetRef() != null && sheetView.getSheetRef().getSheetModel() != null && EmbedSSUtil.getLevel() != 1) {
               sheetView.getStatusBar().setStatusMessage(sheetView.getSheetRef().getSheetModel(), "就绪");
            }
         }

         ((AttributeController) context.getViewState().getAttribute(null, 0)).refreshState(null, 0);
      }

   }

   /**
    * Does the same reset as resetPasteTargets, but for one context, and also refreshes its sheet.
    */
   public static void finishPaste(AppContext context) {
      lastPasteIndex = 0;
      SheetView sheetView = SheetClipUtils.getSheetPage(context, pageIndex);
      if (sheetView == null) {
         sheetView = (SheetView) context.getAttachedView();
      }

      if (sheetView == null) {
         return;
      }

      int cursorState = sheetView.getCursorState();
      if (cursorState != -1) {
         int index = cursorState;
         sheetView.setCursorState(-1);
         sheetView.restoreCursor(index);
         if (EmbedSSUtil.level > 0) {
            sheetView.setCursor(CellUtil.defaultCursor);
         }

         if (!sheetView.isLockedView() && sheetView.getSheetRef() != null && sheetView.getSheetRef().getSheetModel() != null && EmbedSSUtil.getLevel() != 1) {
            sheetView.getStatusBar().setStatusMessage(sheetView.getSheetRef().getSheetModel(), "就绪");
         }
      }

      sheetView.getSheetRef().getRefresher().refresh();
      ((AttributeController) context.getViewState().getAttribute(null, 0)).refreshState(null, 0);
   }

   /**
    * Only acts inside an embedded level. With no pending cursor it just drops the level and hides
    * menu item 288. Otherwise it runs a full cancelPaste, which also does both of those.
    */
   public static void exitPasteMode(AppContext context) {
      if (EmbedSSUtil.level > 0) {
         SheetView sheetView = SheetClipUtils.getSheetPage(context, pageIndex);
         if (sheetView != null && sheetView.getCursorState() == -1) {
            sheetView.setCursor(CellUtil.defaultCursor);
            EmbedSSUtil.setLevel((byte) 0);
            context.getMenuState().setItemVisible(288, false);
         } else {
            cancelPaste(context);
         }
      }

   }

   public static void updateEditMenu(AppContext context, MenuState menu) {
      // The same five items are always switched together: 4 while suppressed, with link mode
      // turned off, and -5 otherwise. cutSelection sets the same five to 4 after a cell cut.
      if (getSuppressed()) {
         LinkOps.setLinkMode(context, false);
         menu.setItemState(285, 4);
         menu.setItemState(286, 4);
         menu.setItemState(287, 4);
         menu.setItemState(24, 4);
         menu.setItemState(575, 4);
      } else {
         menu.setItemState(285, -5);
         menu.setItemState(286, -5);
         menu.setItemState(287, -5);
         menu.setItemState(24, -5);
         menu.setItemState(575, -5);
      }
   }

   public static void cancelPaste(AppContext context) {
      SheetView sheetView = SheetClipUtils.getSheetPage(context, pageIndex);
      int cursorState = sheetView != null ? sheetView.getCursorState() : -1;
      // The temporary clip is deleted only when all of these hold: a cursor state is pending, the
      // clip did not come from the system, its data is a DocumentModel, it passes
      // checkClipType(0), and its assistant is not working. pasteOffset is reset only together
      // with that deletion.
      if (cursorState != -1 && !context.getClipManager().isFromSystem() && context.getClipManager().getClip(context) != null
              && context.getClipManager().getClip(context).getData() instanceof DocumentModel
              && context.getClipManager().checkClipType(context, 0)
              && !((Assistant) context.getClipManager().getClip(context).getAssistant()).isWorking()) {
         context.getClipManager().deleteTempItem(context);
         pasteOffset = 0;
      }

      if (EmbedSSUtil.level > 0) {
         EmbedSSUtil.setLevel((byte) 0);
         context.getMenuState().setItemVisible(288, false);
      }

      Vector contexts = AppContext.allContexts;
      int size = contexts.size();

      // Walks every context from last to first and refreshes each attached sheet, so views in
      // other windows drop the pending cut as well.
      while (--size >= 0) {
         AppContext other = (AppContext) contexts.elementAt(size);
         if (other != null) {
            Document2 doc = other.getAttachedView();
            if (doc != null) {
               SheetView otherView = (SheetView) doc;
               if (otherView != null && otherView.getSheetRef() != null) {
                  otherView.getSheetRef().getRefresher().refresh();
               }
            }
         }
      }

      busy = false;
      updateEditMenu(context, context.getMenuState());
      resetPasteTargets(AppContext.allContexts);
   }

   public static void clearPasteState(AppContext context) {
      // Same as cancelPaste, but without the cursor-state and assistant-working checks, and
      // without leaving the embedded level or refreshing other sheets.
      if (!context.getClipManager().isFromSystem() && context.getClipManager().getClip(context) != null
              && context.getClipManager().getClip(context).getData() instanceof DocumentModel
              && context.getClipManager().checkClipType(context, 0)) {
         context.getClipManager().deleteTempItem(context);
         pasteOffset = 0;
      }

      busy = false;
      updateEditMenu(context, context.getMenuState());
      resetPasteTargets(AppContext.allContexts);
   }

   public static void setCutMenuEnabled(AppContext context, boolean flag) {
      MenuState menu = context.getMenuState();
      // Items 22, 25, 24 and 26 are touched only while clipRequested is true. cutSelection sets it
      // only for an object cut and clears it at the start of every cut.
      if (clipRequested) {
         menu.setItemEnabled(22, flag);
         menu.setItemEnabled(25, flag);
         menu.setItemEnabled(24, flag);
         menu.setItemEnabled(26, flag);
      }

      menu.setItemEnabled(285, flag);
      menu.setItemEnabled(286, flag);
      menu.setItemEnabled(287, flag);
      menu.setItemEnabled(575, flag);
   }

   public static void setPasteMenuEnabled(AppContext context, boolean flag) {
      context.getMenuState().setItemEnabled(25, flag);
      context.getMenuState().setItemEnabled(26, flag);
   }

   public static void cutSelection(final Workbook workbook, final SheetModel sheetModel, final Vector vector) {
      SheetView sheetView = (SheetView)sheetModel.getOwner().getAppContext().getAttachedView();
      pasteOffset = 0;
      clipRequested = false;
      ChartControl chartControl = findChart(sheetView);
      // In an embedded sheet whose object layer is inactive and has nothing selected, the cut does
      // nothing.
      if(sheetModel.isEmbedded() && sheetView.getObjectLayer() != null && !sheetView.getObjectLayer().isActive() && sheetView.getObjectLayer().getMediator().getSelectedObjects() == null) {
         return;
      }

      if (sheetModel.getName().equals("日志")) {
         MessageBox.show("w11392");
         return;
      }

      IShapeMediator mediator = sheetView.getViewMediator();
      // While a text or equation editor is open and the active editor is not active, the cut only
      // updates the editor; no clip is made.
      if(sheetView != null && mediator.getView().getEditor() != null && !sheetModel.getOwner().getAppContext().activeEditor.isActive()) {
         if(sheetView.getDocumentModel().getSelectionInfo().getSelectEquation() != -1) {
            sheetView.getDocumentModel().getEquationEditor().apply(mediator.getMainControl());
         } else {
            DocumentView editor = (DocumentView) mediator.getView().getEditor();
            editor.getRefresher().refreshEditor(editor);
         }

         return;
      }

      if(chartControl != null && chartControl.isActive()) {
         DocumentView editor = chartControl.getEditorView();
         editor.getRefresher().refreshEditor(editor);
         return;
      }

      ChartControl foundControl = ChartFactory.findChartControl(sheetModel.getOwner().getAppContext(), true);
      IShapeMediator chartMediator = null;
      if(foundControl != null) {
         chartMediator = foundControl.getMediator();
      }

      IShapeMediator innerMediator = null;
      if(chartMediator != null) {
         innerMediator = (IShapeMediator)chartMediator.call(3, null);
      }

      // The inner mediator of the chart is used instead in three cases: in mode 0, in mode -2 with
      // nothing selected, or when the inner mediator itself has a selection.
      if(foundControl != null && (foundControl.getMode() == 0 || foundControl.getMode() == -2 && foundControl.getMediator().getSelectedObjects() == null || innerMediator != null && innerMediator.isObjectSelect())) {
         chartMediator = innerMediator;
      }

      if(sheetView != null && (sheetView.getObjectSelection().isSelected() || chartMediator != null && chartMediator.getSelectedObjects() != null) && !sheetModel.getOwner().getAppContext().activeEditor.isActive()) {
         ISolidObject[] objects = sheetView.getShapeMediator().getSelectedObjects(3);
         ISolidObject[] chartObjects = null;
         if(chartMediator != null) {
            chartObjects = chartMediator.getSelectedObjects(3);
         }

         cancelPaste(sheetModel.getOwner().getAppContext());
         busy = true;
         clipRequested = true;
         Object data = null;
         ClipItem item;
         if(chartObjects != null) {
            if(chartObjects == null || chartObjects.length == 0) {
               return;
            }

            item = buildObjectClip(workbook, sheetModel, chartObjects, true);
         } else {
            if(objects == null || objects.length == 0) {
               return;
            }

            item = findClipItem(workbook, sheetModel, objects);
         }

         item.setCanPasteLink(false);
         workbook.getHost().getAppContext().getClipManager().addClip(workbook.getHost().getAppContext(), item);
         LinkOps.setLinkMode(sheetView.getDocumentModel(), false);
         resetPasteTargets(AppContext.allContexts);
         if(!sheetModel.isEmbedded() && !sheetModel.getOwner().getAppContext().getMenuState().isItemEnabled(360) && ObjectUtil.findOwner(objects[0]) == null) {
            sheetModel.getOwner().getAppContext().getViewState().refresh();
         }

         if(chartObjects != null) {
            if(chartMediator instanceof ChartMediator) {
               ((SheetComponent)chartMediator.getView()).stopChartEdit();
            }

            // The settings entry is added before the deletion, so it is recorded first. The
            // deletion gets busy, which is always true at this point.
            ChangeList changes = new ChangeList();
            changes.add(new DocumentSettings(chartMediator, chartObjects));
            changes.add(chartMediator.deleteSelectObjects(busy));
            changes.commit();
            EmbedSSUtil.applyEmbed(workbook.getHost().getAppContext(), changes, "剪切", item.getSourceBinderName(), workbook.getCurrentRow(), workbook.getCurrentCol(), workbook.getCurrentCol(), true, false, false);
         } else {
            // Same sequence as for chart objects, but on the sheet's own shape mediator.
            ChangeList changes = new ChangeList();
            changes.add(new DocumentSettings(sheetView.getShapeMediator(), objects));
            changes.add(sheetView.getShapeMediator().deleteSelectObjects(busy));
            changes.commit();
            EmbedSSUtil.applyEmbed(workbook.getHost().getAppContext(), changes, "剪切", item.getSourceBinderName(), workbook.getCurrentRow(), workbook.getCurrentCol(), workbook.getCurrentCol(), true, false, false);
         }

         sheetView.clearSelection();
         sheetView.refreshView();
         sheetView.getDocumentModel().activeEditor.reset(0);
         if(sheetView.getObjectLayer() != null && sheetView.getObjectLayer().getMediator().isObjectSelect()) {
            sheetView.getObjectLayer().getMediator().setObjectSelected(false);
         }

      } else {
         CellValidator.updateDropdown(sheetView, null, null, false, false);
         if(sheetView != null && sheetView.getCurrentBinder() != null) {
            sheetView.commitEdit();
         }

         sheetView.getStatusBar().setText("");
         if(sheetView.getStatusBar().getActiveEditor() != null) {
            ActiveEditor activeEditor = sheetView.getStatusBar().getActiveEditor();
            if (activeEditor instanceof TextCursor) {
               TextCursor cursor = (TextCursor) activeEditor;
               cursor.getOwnerView().getRefresher().refreshEditor(cursor.getOwnerView());
               DocumentView editor = (DocumentView) cursor.getDocumentView();
               int caretX = (int) editor.getCaretX();
               int caretY = (int) editor.getCaretY();
               SheetClipUtils.setCellText(editor.getContext(), editor.getText());
               sheetModel.getOwner().getAppContext().activeEditor.selectRange(caretX, caretY);
               if (sheetView.getStatusBar().isEditingCell()) {
                  editor.getTextStyle().setActive(false);
               }
            } else {
               MessageBox.show("w10629");
            }

            return;
         }

         // Cell cuts are refused while the formula bar's name editor is active or its field has
         // focus; only that editor is refreshed.
         if(sheetModel.getOwner().getAppContext().activeEditor.isActive()) {
            DocumentView editor = ((FormulaBar)sheetModel.getOwner().getAppContext().activeEditor).nameEditor.getDocumentView();
            editor.getRefresher().refreshEditor(editor);
            return;
         }

         if(sheetModel.getOwner().getAppContext().activeEditor.hasFocus()) {
            DocumentView focused = ((FormulaBar)sheetModel.getOwner().getAppContext().activeEditor).formulaField;
            focused.getRefresher().refreshEditor(focused);
            return;
         }

         // Only a single range can be cut. Several ranges show message w10011 and stop.
         if(vector.size() != 1) {
            MessageBox.show("w10011");
            return;
         }

         CellRange cellRange = (CellRange)vector.get(0);
         String message = ((CellBlock)new CellBlock(workbook, sheetModel, cellRange.getStartRow(), cellRange.getStartCol(), cellRange.getEndRow(), cellRange.getEndCol())).validateFlagsInternal((byte) -1, false);
         if(message != "CORRECT") {
            MessageBox.showMessage(sheetModel.getOwner().getAppContext().getParentFrame(), message);
            return;
         }

         // cancelPaste always clears busy, so busy must be set to true after this call, not before
         // it. The same order is needed at 336.
         cancelPaste(sheetModel.getOwner().getAppContext());
         busy = true;
         addClipItem(workbook, sheetModel, vector, sheetView, 1, false);
         // 2 marks a full-sheet cut and 1 a partial one; getPasteMode may report one more than
         // either.
         if(SheetClipUtils.isFullSheetRange(vector)) {
            lastPasteIndex = 2;
         } else {
            lastPasteIndex = 1;
         }

         sheetView.getStatusBar().setStatusMessage(sheetModel, "选定目标区域，然后按 Enter 或选择“粘贴”命令");
         AppContext context = sheetModel.getOwner().getAppContext();
         ((AttributeController)context.getViewState().getAttribute(null, 0)).refreshState(null, 0);
         LinkOps.setLinkMode(context, false);
         context.getMenuState().setItemState(285, 4);
         context.getMenuState().setItemState(286, 4);
         context.getMenuState().setItemState(287, 4);
         context.getMenuState().setItemState(24, 4);
         context.getMenuState().setItemState(575, 4);
      }

   }

   public static void cutAtIndex(Workbook workbook, SheetModel sheet, Vector vector, int index) {
      executePaste(workbook, sheet, vector, index, false);
   }

   /**
    * A null image stores nothing. Otherwise the image is stored twice: encoded as a string, and as
    * a .bmp file whose path is kept in the clip. A negative index is left out of the file name.
    * For example, with temp name "clip", (2, -1) gives "clip_2.bmp" and (2, 3) gives
    * "clip_2_3.bmp".
    */
   public static void saveImageClip(Image image, ClipItem item, int i1, int i2) {
      String tempBinderFileName = item.getTempBinderFileName();
      if(image != null) {
         String s1 = ImageUtil.encodeImage(image);
         item.setData(ClipItem.IMAGE_DATAFLAVOR, s1);
         String s2 = tempBinderFileName;
         if(i1 >= 0) {
            s2 = tempBinderFileName + "_" + Integer.toString(i1);
         }

         if(i2 >= 0) {
            s2 = s2 + "_" + Integer.toString(i2);
         }

         String s3 = s2 + ".bmp";
         ImageUtil.saveImage(image, s3);
         item.setData(ClipItem.BMP_DATAFLAVOR, s3);
      }

   }

   /**
    * Builds a group of the same size as the source. Object types 3, 14 and 9 are rebuilt as image
    * objects from their saved bitmaps, keeping their cell anchors and bounds. Every other object
    * is cloned. Each new object gets its column number from target.resolveColumn(49, ...).
    */
   protected static ISolidObject cloneChartObjects(SheetView sheetView, CellData target, CellData source, String name, ObjectGroup group) {
      ISolidObject[] objects = group.getObjects();
      ObjectGroup newGroup = new ObjectGroup(target, objects.length);
      ISolidObject[] newObjects = new ISolidObject[objects.length];
      // 46 is the character '.'. name must contain one, or substring(0, -1) throws
      // StringIndexOutOfBoundsException. For example, "tmp/clip.bin" with object ID 7 maps to
      // "tmp/clip_7.bmp".
      String baseName = name.substring(0, name.lastIndexOf(46));

      for(int index = 0; index < objects.length; ++index) {
         if(objects[index].getObjectType() == 3 || objects[index].getObjectType() == 14 || objects[index].getObjectType() == 9) {
            String s3 = baseName + "_" + Integer.toString(objects[index].getObjectID()) + ".bmp";
            ISolidObject object = getImageObject(sheetView.getShapeMediator(), target, s3);
            object.setStartRow(objects[index].getStartRow());
            object.setStartColumn(objects[index].getStartColumn());
            object.setEndRow(objects[index].getEndRow());
            object.setEndColumn(objects[index].getEndColumn());
            object.setBounds(objects[index].getX(), objects[index].getY(), objects[index].getWidth(), objects[index].getHeight());
            object.setColumnNumber(target.resolveColumn(49, object));
            newObjects[index] = object;
         } else {
            newObjects[index] = (ISolidObject)objects[index].clone(source, target, 536870912, false);
            int columnNumber = target.resolveColumn(49, newObjects[index]);
            newObjects[index].setColumnNumber(columnNumber);
         }
      }

      newGroup.setObjects(newObjects, 0);
      return newGroup;
   }

   /**
    * Unlike cloneChartObjects, this handles one object and always turns it into an image object,
    * whatever its type.
    */
   protected static ISolidObject copyChartObject(SheetView sheetView, CellData target, String name, ISolidObject object) {
      ISolidObject copy = createImageObject(sheetView.getShapeMediator(), target, object, name);
      copy.setColumnNumber(target.resolveColumn(49, copy));
      return copy;
   }

   public static ISolidObject createImageObject(IShapeMediator mediator, CellData target, ISolidObject object, String name) {
      int objectID = object.getObjectID();
      // As in cloneChartObjects, name must contain a '.'; the bitmap name is the base name, "_",
      // the object ID and ".bmp".
      String baseName = name.substring(0, name.lastIndexOf(46));
      ISolidObject result = getImageObject(mediator, target, baseName + "_" + Integer.toString(objectID) + ".bmp");
      result.setStartRow(object.getStartRow());
      result.setStartColumn(object.getStartColumn());
      result.setEndRow(object.getEndRow());
      result.setEndColumn(object.getEndColumn());
      result.setBounds(object.getX(), object.getY(), object.getWidth(), object.getHeight());
      return result;
   }

   public static ISolidObject getImageObject(IShapeMediator mediator, CellData target, String name) {
      // Always works on the mediator's first solid object. Its existing ChartValue is reused and
      // only retitled; a new one is created only when none is attached.
      ISolidObject result = mediator.getSolidObject(0);
      ChartValue chartValue = (ChartValue)result.getDataByPointer();
      if(chartValue == null) {
         chartValue = new ChartValue(mediator.getMainControl(), name);
         result.setDataByPointer(chartValue);
      } else {
         chartValue.setTitle(name);
      }

      result.setCellPosition(1);
      // The label is set only once per target, so a reused value keeps its earlier label even
      // after being retitled. For example, "dir/clip_7.bmp" is labelled "clip_7".
      if(chartValue.getCellRef(target) == null) {
         int lastIndexOf = name.lastIndexOf(".");
         // display name: file name without directory and extension
         chartValue.setCellRef(target, name.substring(name.lastIndexOf(File.separator) + 1, lastIndexOf == -1 ? name.length() : lastIndexOf));
      }

      // Refreshed on every call, including when the value was only retitled.
      chartValue.refresh(target);
      return result;
   }

}
