package app.clip.paste;

import app.model.sheet.Assistant;
import app.book.ClipState;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.draw.DrawContext;
import app.hyperlink.LinkUtil;
import app.input.AttributeController;
import app.input.SheetView;
import app.object.ole.OleHelper;
import app.persist.ShareMessages;
import app.sheet.recalc.RangeTracker;
import app.sheet.validation.CellValidator;
import app.ss.util.EmbedSSUtil;
import app.ss.util.ShapeSelection;
import app.text.edit.EditorRefresher;
import app.text.view.DocumentView;
import emo.doors.CellRange;
import emo.doors.DocumentModel;
import emo.doors.undo.ChangeList;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.sheet.RangeOps;
import emo.sheet.layout.DoorLayoutUtil;
import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.link.ClipItem;
import java.awt.Image;
import java.io.File;
import java.util.Vector;

public class PasteHandler {
   private static boolean busy;
   private static int lastPasteIndex;
   private static boolean autoUpdate = true;
   // Rows and columns covered so far while all clipboard items are pasted one after another.
   private static int accumulatedWidth;
   private static int accumulatedHeight;
   private static boolean accumulateExtent;
   private static String messageKey = "w10087";
   public static boolean pasteOk = true;

   private static void applyPaste(Workbook book, SheetModel sheet, int[] sheetIndexes, Vector<CellRange> ranges, int pasteType, int operation, boolean skipBlanks, boolean transpose, ClipItem item, byte flags, SheetView view) {
      Assistant assistant = (Assistant)item.getAssistant();
      int size = ranges.size();
      if(assistant.isMultiArea() && size > 1) {
         showError("w10011");
         pasteOk = false;
         return;
      }

      if(!RangeFill.isWithinLimit(size, ranges, false) && MessageBox.showMessage("w20493") != 0) {
         pasteOk = false;
         return;
      }

      ClipState clipState = book.getClipState();
      int rowCount = ((CellBlock)assistant).rowSpan;
      int columnCount = ((CellBlock)assistant).colSpan;
      CellRange target = (CellRange)ranges.get(0);
      if(pasteType == 1) {
         target = new CellRange(target.getActiveRow(), target.getActiveColumn(), target.getActiveRow(), target.getActiveColumn());
      }

      int[] repeat = ClipPasteHelper.computeRepeat(rowCount, columnCount, target, transpose);
      if(repeat[0] == 0) {
         MessageBox.showMessage("w10005");
         pasteOk = false;
         return;
      }

      if(clipState != null) {
         if(EmbedSSUtil.level > 0) {
            clipState.reset();
         } else {
            if(clipState.getMode() == 1 && clipState.getRanges() != null) {
               EmbedSSUtil.getActiveUndoManager(book.getControl().getContext()).commitPending(book, 1);
            }

            int row = clipState.getRow();
            if(row != -1 && clipState.getMode() == 1) {
               int column = clipState.getColumn();
               new Vector<CellRange>().add(target = new CellRange(row, column, row, column));
            } else {
               SheetModel activeSheet = book.getActiveSheet();
               clipState.setRow(activeSheet.getActiveRow());
               clipState.setColumn(activeSheet.getActiveColumn());
            }
         }
      }

      int sourceRow = ((CellBlock)assistant).startRow;
      int sourceColumn = ((CellBlock)assistant).startCol;
      String sourceBinder = assistant.getBinderName();
      int sourceSheet = assistant.getSheetIndex();
      String binderName = book.getBinderName();
      int sheetIndex = sheet.getIndex();
      int sheetCount = sheetIndexes.length;
      int clipSheet = sourceSheet;
      int itemIndex = -1;
      book.getControl().commitEdit();
      ChangeList changes = new ChangeList();
      ClipItem[] items;
      Assistant[] targets;
      if(assistant.isMultiArea()) {
         int startRow = target.getStartRow();
         int startColumn = target.getStartColumn();
         boolean sameSource = binderName == sourceBinder && clipSheet == sheet.getIndex() && !((CellBlock)assistant).isAcrossSheets();
         if(repeat[0] == 0 || ClipPasteHelper.overlapsSource(startRow, startColumn, rowCount * repeat[0], columnCount * repeat[1], ((CellBlock)assistant).ranges) && sameSource) {
            showError("w10005");
            pasteOk = false;
            return;
         }

         items = new ClipItem[sheetCount * repeat[0] * repeat[1] * assistant.getAreaCount()];
         targets = new Assistant[sheetCount * repeat[0] * repeat[1] * assistant.getAreaCount()];

         for(int sheetNo = 0; sheetNo < sheetCount; sheetNo++) {
            if(sheetCount != 1 && ((CellBlock)assistant).isAcrossSheets()) {
               clipSheet = sheetIndexes[sheetNo];
            }

            SheetModel targetSheet = book.getSheet(sheetIndexes[sheetNo]);
            if(pasteType != 4 && pasteType != 7) {
               Assistant area;
               if(transpose) {
                  area = new CellBlock(book, targetSheet, startRow, startColumn, startRow + columnCount * repeat[0] - 1, startColumn + rowCount * repeat[1] - 1);
               } else {
                  area = new CellBlock(book, targetSheet, startRow, startColumn, startRow + rowCount * repeat[0] - 1, startColumn + columnCount * repeat[1] - 1);
               }

               String result = area.validate(resolveCursorByte(pasteType, false));
               if(result != "CORRECT") {
                  MessageBox.showMessage(result);
                  pasteOk = false;
                  return;
               }

               if(transpose && DoorLayoutUtil.checkOverwrite(targetSheet, startRow, startColumn, columnCount * repeat[0], rowCount * repeat[1]) == 2) {
                  return;
               }

               if(!transpose && DoorLayoutUtil.checkOverwrite(targetSheet, startRow, startColumn, rowCount * repeat[0], columnCount * repeat[1]) == 2) {
                  return;
               }
            }

            int blockRow = startRow;
            int blockColumn = startColumn;
            CellRange[][] blocks = ((CellBlock)assistant).getBlocks();
            int blockRows = blocks.length;
            int blockColumns = blocks[0].length;
            if(transpose) {
               // Each block is laid out with rows and columns swapped.
               for(int repeatRow = 0; repeatRow < repeat[0]; repeatRow++) {
                  int column = startColumn;

                  for(int repeatColumn = 1; repeatColumn <= repeat[1]; repeatColumn++) {
                     int firstRow = blockRow;
                     int areaColumn = column;
                     int clipIndex = -1;

                     for(int blockRowIndex = 0; blockRowIndex < blockRows; blockRowIndex++) {
                        CellRange block = null;
                        int areaRow = blockRow;

                        for(int blockColumnIndex = 0; blockColumnIndex < blockColumns; blockColumnIndex++) {
                           block = blocks[blockRowIndex][blockColumnIndex];
                           itemIndex++;
                           targets[itemIndex] = new CellBlock(book, targetSheet, areaRow, areaColumn, areaRow + block.getColumnCount() - 1, areaColumn + block.getRowCount() - 1);
                           items[itemIndex] = ((CellBlock)assistant).clipItems[++clipIndex];
                           areaRow += block.getColumnCount();
                        }

                        areaColumn += block.getRowCount();
                     }

                     column += assistant.getRowExtent();
                  }

                  blockRow += assistant.getColumnExtent();
               }
            } else {
               for(int repeatRow = 0; repeatRow < repeat[0]; repeatRow++) {
                  int column = startColumn;

                  for(int repeatColumn = 1; repeatColumn <= repeat[1]; repeatColumn++) {
                     int areaRow = blockRow;
                     int firstColumn = column;
                     int clipIndex = -1;

                     for(int blockRowIndex = 0; blockRowIndex < blockRows; blockRowIndex++) {
                        CellRange block = null;
                        int areaColumn = column;

                        for(int blockColumnIndex = 0; blockColumnIndex < blockColumns; blockColumnIndex++) {
                           block = blocks[blockRowIndex][blockColumnIndex];
                           itemIndex++;
                           targets[itemIndex] = new CellBlock(book, targetSheet, areaRow, areaColumn, areaRow + block.getRowCount() - 1, areaColumn + block.getColumnCount() - 1);
                           items[itemIndex] = ((CellBlock)assistant).clipItems[++clipIndex];
                           areaColumn += block.getColumnCount();
                        }

                        areaRow += block.getRowCount();
                     }

                     column += assistant.getColumnExtent();
                  }

                  blockRow += assistant.getRowExtent();
               }
            }

            if(pasteType == 3 && binderName == sourceBinder && clipSheet == sheet.getIndex() && !ClipPasteHelper.overlapsSource(startRow, startColumn, rowCount * repeat[0], columnCount * repeat[1], ((CellBlock)assistant).ranges) && !DoorLayoutUtil.isSharedWorkbook(book)) {
               changes.add(targetSheet.snapshotRange(startRow, startColumn, rowCount * repeat[0], columnCount * repeat[1]));
            }
         }
      } else {
         items = new ClipItem[sheetCount];
         targets = new Assistant[sheetCount];
         int startRow = target.getStartRow();
         int startColumn = target.getStartColumn();
         int targetRows = target.getRowCount();
         int targetColumns = target.getColumnCount();
         int clipRows = rowCount;
         int clipColumns = columnCount;

         for(int sheetNo = 0; sheetNo < sheetCount; sheetNo++) {
            if(sheetCount != 1 && ((CellBlock)assistant).isAcrossSheets()) {
               clipSheet = sheetIndexes[sheetNo];
            }

            boolean rebuildClip = clipSheet != sourceSheet;
            if(pasteType == 3) {
               clipRows = rowCount;
               clipColumns = columnCount;
               if(repeat[0] == 0 && ((clipRows == 1048576 && clipColumns == 16384) || startRow + clipRows - 1 > 1048575 || startColumn + clipColumns - 1 > 16383)) {
                  MessageBox.showMessage("w10005");
                  pasteOk = false;
                  return;
               }

               if(targetRows == 1 && targetColumns == 1) {
                  targetRows = transpose?columnCount * repeat[0]:rowCount * repeat[0];
                  targetColumns = transpose?rowCount * repeat[1]:columnCount * repeat[1];
               }
            } else if(ClipPasteHelper.matchesClipSource(book.getControl().getContext(), binderName, sheetIndex, target) && !book.getControl().isBatchMode()) {
               if(repeat[0] == 0) {
                  MessageBox.showMessage("w10005");
                  pasteOk = false;
                  return;
               }

               if(rowCount == 1 && columnCount == 1) {
                  clipRows = rowCount;
                  clipColumns = columnCount;
                  targetRows = 1;
                  targetColumns = 1;
               } else if(ClipPasteHelper.isSourceModified(book.getControl().getContext(), sourceBinder, clipSheet, sourceRow, sourceColumn, rowCount, columnCount)) {
                  clipRows = 1;
                  clipColumns = 1;
                  targetRows = 1;
                  targetColumns = 1;
                  rebuildClip = true;
               }
            } else {
               clipRows = rowCount;
               clipColumns = columnCount;
               targetRows = transpose?columnCount * repeat[0]:rowCount * repeat[0];
               targetColumns = transpose?rowCount * repeat[1]:columnCount * repeat[1];
            }

            ++itemIndex;
            targets[itemIndex] = createRangeAssistant(book.getControl().getContext(), binderName, sheetIndexes[sheetNo], startRow, startColumn, targetRows, targetColumns);
            String result = targets[itemIndex].validate(resolveCursorByte(pasteType, true));
            if(pasteType != 4 && pasteType != 7 && result != "CORRECT") {
               if(!book.isQuiet()) {
                  MessageBox.showMessage(result);
               }

               pasteOk = false;
               return;
            }

            if(rebuildClip) {
               items[itemIndex] = buildRangeClip(sheet.getControl().getContext(), sourceBinder, clipSheet, -1, sourceRow, sourceColumn, clipRows, clipColumns, pasteType, 1);
            } else {
               items[itemIndex] = item;
            }

            if(pasteType == 3 && binderName == sourceBinder && clipSheet == sheet.getIndex() && !ClipPasteHelper.overlapsSource(startRow, startColumn, rowCount * repeat[0], columnCount * repeat[1], ((CellBlock)assistant).ranges) && !DoorLayoutUtil.isSharedWorkbook(book)) {
               changes.add(book.getSheet(sheetIndexes[sheetNo]).snapshotRange(startRow, startColumn, rowCount * repeat[0], columnCount * repeat[1]));
            }
         }
      }

      Vector pastedRanges = new Vector();
      boolean overlapped = false;
      ShapeTransformer.fastPath = false;

      for(int index = items.length - 1; index >= 0; index--) {
         ShapeTransformer.fastPath = (index == 0);
         Assistant source = (Assistant)items[index].getAssistant();
         Assistant area = targets[index];
         if(transpose && source.getRanges()[0].intersects(((CellBlock)area).ranges[0]) && source.getBinderName() == area.getBinderName() && ((CellBlock)source).sheetIndex == ((CellBlock)area).sheetIndex) {
            showError("w10005");
            return;
         }

         SheetModel areaSheet = area.getSheet();
         if((pasteType == 0 || pasteType == 1 || pasteType == 6) && operation == 0) {
            String merges = ClipPasteHelper.getMergedCells(book.getControl().getContext(), ((CellBlock)source).sheetId, ((CellBlock)source).sheetIndex, ((CellBlock)source).startRow, ((CellBlock)source).startCol, ((CellBlock)source).rowSpan, ((CellBlock)source).colSpan);
            if(merges != null) {
               // Merge data comes in records of five characters.
               if(DoorLayoutUtil.isSharedWorkbook(book)) {
                  for(int record = 0; record < merges.length() / 5; record++) {
                     if(merges.charAt(5 * record) == '\u0002') {
                        MessageBox.showMessage("w11031");
                        return;
                     }
                  }
               }

               changes.add(ClipPasteHelper.buildMergeChange(((CellBlock)source).startRow, ((CellBlock)source).startCol, ((CellBlock)area).startRow - ((CellBlock)source).startRow, ((CellBlock)area).startCol - ((CellBlock)source).startCol, ((CellBlock)area).rowSpan, ((CellBlock)area).colSpan, ((CellBlock)source).rowSpan, ((CellBlock)source).colSpan, merges, binderName, areaSheet, transpose));
            }
         }

         changes.add(buildClipResult(items[index], targets[index], pasteType, operation, skipBlanks, transpose));
         changes.add(RangeTracker.createRecalcChange(areaSheet, true));
         LinkUtil.refreshLinks(((CellBlock)area).startRow, ((CellBlock)area).startCol, ((CellBlock)area).rowSpan, ((CellBlock)area).colSpan, book.getSheet(((CellBlock)area).sheetIndex));
         pastedRanges.add(area.getArea());
         if(((CellBlock)area).overlaps((CellBlock)source)) {
            overlapped = true;
         }
      }

      ShapeTransformer.fastPath = true;
      changes.finish();
      Vector selection = ClipPasteHelper.normalizeRanges(pastedRanges);
      if((flags & 8) > 0) {
         if(overlapped && view != null && view.getDragState() != -1 && EmbedSSUtil.getNestingLevel() < 2) {
            cancelPaste(sheet.getControl().getContext());
         } else {
            lastPasteIndex = 0;
            ((AttributeController)sheet.getControl().getContext().getControllers().find(null, 0)).refresh(null, 0);
         }

         if(view != null) {
            view.setSelection(selection);
            CellValidator.revalidate(view);
         }

         sheet.markState(16777216L);
         if(pasteType == 3) {
            RangeOps.updateAfterMove(book.getControl().getContext());
         }
      }

      if((flags & 1) > 0) {
         EmbedSSUtil.fireUndoableEdit(book.getControl().getContext(), changes, "选择性粘贴", sourceBinder, book.getBinderName(), book.getSelectedSheets(), book.getSelectedSheets(), true, false, false);
      }

      if((flags & 2) > 0 && pasteType != 4) {
         String options = String.valueOf((char)pasteType) + (char)operation + (skipBlanks?"0":"1") + (transpose?"0":"1");
         ShareMessages.record(book, String.valueOf('H'), sheetIndexes, selection, ((CellBlock)item.getAssistant()).toRecordString() + options, null);
      }

      if(book.getActiveSheet() != null) {
         book.getActiveSheet().markState(536870912L);
      }

      if(clipState != null) {
         clipState.setChanges(changes);
         clipState.setSelection(book.getSelection());
         clipState.setSheet(book.getActiveSheet());
         clipState.setActive(false);
         clipState.setView((SheetView)book.getControl().getContext().getActiveView());
      }
   }

   // Drops control characters and turns line and page breaks into newlines.
   public static String cleanClipText(ClipItem clip) {
      String raw;
      try {
         raw = clip.toString();
      } catch (Exception e) {
         return "";
      }

      if(raw == null) {
         return "";
      }

      char[] chars = raw.toCharArray();
      StringBuffer result = new StringBuffer(chars.length);

      for(int i = 0; i < chars.length; i++) {
         switch(chars[i]) {
         case 1:
         case 2:
         case 5:
         case 6:
         case 8:
            break;
         case 11:
         case 12:
         case 13:
         case 14:
         case 15:
            result.append('\n');
            break;
         default:
            result.append(chars[i]);
         }
      }

      return result.toString();
   }

   public static void pasteSpecial(Workbook book, DrawContext drawContext, SheetModel sheet, int[] sheetIndexes, Vector ranges, int mode, int format) {
      SheetView view = (SheetView)sheet.getControl().getContext().getActiveView();
      if(view.getInputHandler().getActiveEditor() != null) {
         return;
      }

      AppContext context = view.getContext();
      book.getControl().commitEdit();
      autoUpdate = true;
      ClipItem item = null;
      ChangeList changes = null;
      if(mode == 0) {
         changes = new ChangeList();
         messageKey = "e10863";
         if(format == 0) {
            if(ranges.size() > 1) {
               MessageBox.showMessage("w10011");
               return;
            }

            item = context.getClipboard().getClip(context);
            String text = cleanClipText(item);
            int row = sheet.getActiveRow();
            int column = sheet.getActiveColumn();
            changes.add(new CellPasteTask(book.getDocument(), sheet.getIndex(), row, column, text, "正在粘贴").execute(book.getControl().getContext(), false));
            int[] extent = CellPasteTask.getLastExtent();
            if(view != null && extent != null) {
               view.selectRange(new CellRange(row, column, extent[0], extent[1]));
            }
         } else if(format == 1) {
            context.getClipboard().pasteWithHtml(true);
            item = context.getClipboard().getClip(context);
            context.getClipboard().pasteWithHtml(false);
            if(item.getData() instanceof DocumentModel) {
               switch(item.getSourceObjectType()) {
               case 0:
                  changes.add(pasteClip(book, sheet, sheetIndexes, ranges, item, (byte)-1, view));
                  break;
               case 1:
                  changes.add(pasteAllSheets(book, sheetIndexes, ranges, item, view));
                  break;
               case 2:
                  changes.add(pasteSequence(item, book, ranges, sheetIndexes, view, false));
                  break;
               case 4:
                  changes.add(pasteToCells(item, book, sheetIndexes, view));
                  break;
               case 5:
                  changes.add(pasteEach(book, sheetIndexes, ranges, item, view));
                  break;
               default:
                  changes.add(pasteSequence(item, book, ranges, sheetIndexes, view, false));
               }
            } else {
               String text = cleanClipText(item);
               int row = sheet.getActiveRow();
               int column = sheet.getActiveColumn();
               changes.add(new CellPasteTask(book.getDocument(), sheet.getIndex(), sheet.getActiveRow(), sheet.getActiveColumn(), text, "正在粘贴").execute(book.getControl().getContext(), false));
               int[] extent = CellPasteTask.getLastExtent();
               if(view != null && extent != null) {
                  view.selectRange(new CellRange(row, column, extent[0], extent[1]));
               }
            }
         } else if(format == 3) {
            if(sheet.isProtected() && (sheet.getProtectionFlags() & 0x2000) == 0) {
               MessageBox.showMessage("w11393");
               return;
            }

            if(context.getClipboard().hasOleObjectInSystem()) {
               item = context.getClipboard().getOleClipItem(context);
            } else {
               item = context.getClipboard().getClipItem(context, 0);
            }

            try {
               Object transferData = item.getTransferData(ClipItem.IMAGE_DATAFLAVOR);
               if(transferData instanceof Image) {
                  changes.add(pasteImage((Image)transferData, sheet, view, context.getSettings().getImageMode() != 2));
               } else if(transferData instanceof String) {
                  changes.add(pasteAtOrigin((String)transferData, sheet, view, context.getSettings().getImageMode() != 2));
               } else if(transferData instanceof File) {
                  changes.add(pasteFile((File)transferData, sheet, view, context.getSettings().getImageMode() != 2));
               }
            } catch (Exception e) {
               return;
            }
         } else if(format == 4 || format == 6 || format == 5 || format == 9 || format == 8 || format == 7 || format == 12 || format == 10 || format == 9 || format == 11 || format == 14 || format == 13 || format == 16) {
            if(context.getClipboard().hasOleObjectInSystem()) {
               OleHelper.pasteOle(context);
            } else {
               item = context.getClipboard().getClip(context);
               switch(item.getSourceObjectType()) {
               case 0:
                  changes.add(pasteClip(book, sheet, sheetIndexes, ranges, item, (byte)-1, view));
                  break;
               case 1:
                  changes.add(pasteAllSheets(book, sheetIndexes, ranges, item, view));
                  break;
               case 2:
                  changes.add(pasteSequence(item, book, ranges, sheetIndexes, view, false));
                  break;
               default:
                  changes.add(pasteSequence(item, book, ranges, sheetIndexes, view, false));
               }
            }
         }

         changes.finish();
         if(item == null) {
            EmbedSSUtil.addUndoEdit(changes, book, "选择性粘贴");
         } else {
            EmbedSSUtil.fireUndoableEdit(book.getControl().getContext(), changes, "选择性粘贴", item.getSourceBinderName(), book.getBinderName(), book.getSelectedSheets(), book.getSelectedSheets(), true, false, false);
         }

         messageKey = "w10087";
      } else if(mode == 1) {
         LinkUtil.pasteObjects(book, drawContext, book.getActiveSheet(), format, "选择性粘贴");
         ISolidObject[] objects = (ISolidObject[])book.getActiveSheet().getObjectMediator().call(8, null);
         if(objects != null && objects.length == 1) {
            sheet.getControl().getContext().notifier.post(ShapeSelection.describe(objects[0]));
         }
      }

      if(book.getActiveSheet() != null) {
         book.getActiveSheet().markState(536870912L);
      }

      ClipState clipState = book.getClipState();
      clipState.setSelection(book.getSelection());
      clipState.setSheet(book.getActiveSheet());
      clipState.setActive(false);
      clipState.setView((SheetView)book.getControl().getContext().getActiveView());
      clipState.setChanges(changes);
   }

   public static void pasteAllClips(Workbook book) {
      autoUpdate = true;
      messageKey = "e10863";
      SheetView view = (SheetView)book.getControl().getContext().getActiveView();
      if(view == null) {
         return;
      }

      AppContext context = view.getContext();
      int clipAmount = context.getClipboard().getClipAmount();
      IShapeMediator mediator = view.getShapeMediator();
      if(mediator != null && mediator.getView() != null && mediator.getView().getEditor() != null) {
         // A text editor inside a shape is active: paste the clips there.
         for(int index = clipAmount - 1; index >= 0; index--) {
            ClipItem clipItem = context.getClipboard().getClipItem(context, index);
            if(clipItem == null) {
               return;
            }

            if(clipItem.getData() instanceof Image) {
               MessageBox.showMessage("w10087");
            } else {
               if(mediator.getMainControl().getEditorState().getSelectEquation() != -1) {
                  context.getClipService().prepareEquationClip(context, index);
               }

               DocumentView editor = (DocumentView)mediator.getView().getEditor();
               EditorRefresher.prepare(editor.getDocument());
               EditorRefresher.reset(editor.getDocument());
               editor.getActionHandler().pasteClip(editor, index);
            }
         }

         return;
      }

      int row = view.getActiveRow();
      int column = view.getActiveColumn();
      CellRange cell = new CellRange(row, column, row, column);
      Vector ranges = new Vector();
      ranges.add(cell);
      accumulateExtent = true;
      accumulatedWidth = 0;
      accumulatedHeight = 0;
      setSuppressed(false);
      resetPasteTargets(AppContext.pendingClips);
      ClipState clipState = book.getClipState();
      if(clipAmount == 1 && clipState != null && clipState.getRow() == -1) {
         SheetModel activeSheet = book.getActiveSheet();
         clipState.setRow(activeSheet.getActiveRow());
         clipState.setColumn(activeSheet.getActiveColumn());
      }

      for(int index = clipAmount - 1; index >= 0; index--) {
         view.getShapeView().deSelectAll(false);
         pasteAt(book, book.getActiveSheet(), book.getSelectedSheets(), ranges, index);
         CellRange last = (CellRange)ranges.get(0);
         ranges.clear();
         ranges.add(new CellRange(Math.min(last.getStartRow() + accumulatedWidth, 1048575), column, Math.min(last.getStartRow() + accumulatedWidth, 1048575), column));
      }

      if(accumulatedWidth != 0) {
         Vector selection = new Vector();
         CellRange last = (CellRange)ranges.get(0);
         int endRow = 1048575;
         if(last.getStartRow() < 1048575) {
            endRow = last.getStartRow() - 1;
         }

         selection.add(new CellRange(row, column, endRow, Math.min(column + accumulatedHeight - 1, 16383)));
         view.refresh();
         view.setSelection(selection);
      }

      if(clipAmount == 1 && clipState != null) {
         clipState.setSelection(book.getSelection());
         clipState.setSheet(book.getActiveSheet());
         clipState.setActive(false);
         clipState.setView((SheetView)book.getControl().getContext().getActiveView());
      }

      accumulateExtent = false;
      accumulatedWidth = 0;
      accumulatedHeight = 0;
   }
}
