/*
 * Copies a rectangular block of cells from a clip source onto a target range and wraps the copy in
 * undoable edits for cell drag-and-drop. dropCells drives the drag: for each selected source sheet
 * it builds a clip item and a target range assistant, checks them, and hands them to prepareDrop.
 * prepareDrop records a conversion edit, runs copyCells, then appends change, view, sheet-name,
 * revision and copy edits. copyCells tiles the source across the target as many whole times as
 * fit, optionally transposed, skipping empties or keeping only formula results. Source and target
 * assistants are both cast to RangeAssistant, and the RevisionTracker counters are read and reset
 * on each drop.
 */
package app.clip.paste;

import app.calc.cell.FormulaCell;
import app.doors.obj.FillCellBinding;
import app.formula.FormulaCalculator;
import app.formula.FormulaRefUtil;
import app.hyperlink.LinkUtil;
import app.layout.ChartHolder;
import app.media.insert.MediaItem;
import app.model.object.ObjectValue;
import app.model.sheet.Assistant;
import app.model.sheet.CellAttributes;
import emo.doors.CellData;
import app.model.sheet.ChartCellContent;
import app.model.sheet.Formula;
import app.model.sheet.RangeDirtyRegion;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.persist.ShareMessages;
import app.print.action.FillResultHandler;
import app.sheet.edit.DoorManager;
import app.sheet.edit.RevisionTracker;
import app.sheet.edit.VerticalSliceAction;
import app.sheet.pivot.layout.SheetHitUtil;
import app.sheet.recalc.RecalcEngine;
import app.ss.util.ClassLoaderUtil;
import app.ss.util.EmbedSSUtil;
import app.ss.util.ValueUtil;
import app.ss.util.mark.LineBreakMark;
import app.style.CellStyle;
import app.cell.ChartValue;
import app.cell.IndexedRange;
import emo.doors.CellRange;
import emo.doors.undo.Change;
import emo.doors.undo.ChangeList;
import emo.eiobeans.com.MacroComponentContainer;
import emo.sheet.layout.CellStyler;
import emo.sheet.layout.DoorLayoutUtil;
import emo.ss1.command.ConversionCommand;
import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.link.ClipItem;

import java.awt.Rectangle;
import java.util.Vector;

public class CellDragHelper {
   /**
    * Each source cell is written to every tile copy in the target. Formulas are remapped in mode 1
    * or replaced by their results in other modes, objects and charts are cloned, and marks and
    * hyperlinks are carried over, with optional revision records. Example: a 2x3 source pasted
    * into a 6x4 target gives rowRepeat 6/2 = 3 and colRepeat 4/3 = 1. Transposed, it gives 6/3 = 2
    * and 4/2 = 2, since source columns then run down the target rows. Integer division drops any
    * partial tile.
    */
   private static void copyCells(ClipItem item, Assistant target, boolean skipEmpty, boolean transpose, int mode) {
      Assistant source = (Assistant)item.getAssistant();
      int srcRow = ((RangeAssistant)source).startRow;
      int srcCol = ((RangeAssistant)source).startCol;
      int dstRow = ((RangeAssistant)target).startRow;
      int dstCol = ((RangeAssistant)target).startCol;
      int rowSpan = ((RangeAssistant)source).rowSpan;
      int colSpan = ((RangeAssistant)source).colSpan;
      int rowRepeat;
      int colRepeat;
      if (transpose) {
         rowRepeat = target.getRowExtent() / colSpan;
         colRepeat = target.getColumnExtent() / rowSpan;
      } else {
         rowRepeat = target.getRowExtent() / rowSpan;
         colRepeat = target.getColumnExtent() / colSpan;
      }

      Workbook targetBook = target.getWorkbook();
      // Books are matched by key identity; sameSheet below also needs equal sheet ids.
      boolean sameBook = source.getBookKey() == target.getBookKey();
      Workbook sourceBook = source.getWorkbook();
      SheetModel targetSheet = target.getSheet();
      SheetModel sourceSheet = source.getSheet();
      // Overlap is judged on the original spans, before they may be widened below
      boolean overlaps = (new Rectangle(srcRow, srcCol, rowSpan, colSpan)).intersects(dstRow, dstCol, ((RangeAssistant)target).rowSpan, ((RangeAssistant)target).colSpan);
      RangeDirtyRegion fillBinding = null;
      int repeatCount = rowRepeat * colRepeat;
      int bindingIndex = -1;
      Formula bindingFormula = null;
      boolean sameSheet;
      if (sameBook && sourceSheet.getSheetId() == targetSheet.getSheetId()) {
         sameSheet = true;
      } else {
         sameSheet = false;
      }

      boolean sameRange;
      if (srcRow == dstRow && srcCol == dstCol && rowSpan == ((RangeAssistant)target).rowSpan && colSpan == ((RangeAssistant)target).colSpan) {
         sameRange = true;
      } else {
         sameRange = false;
      }

      // When a range is pasted onto itself, only its visible rows and columns are walked.
      if (sameSheet && sameRange) {
         rowSpan = ((RangeAssistant)source).visibleRowSpan;
         colSpan = ((RangeAssistant)source).visibleColSpan;
      }

      // A whole-sheet source walks every row and column of the source sheet whatever the clip
      // spans are. If the target sheet has more rows, the target rows from the source's last row
      // down are emptied and restyled across columns 0 to 16383.
      if (source.isWholeSheet()) {
         int lastTargetRow = targetSheet.getRowCount() - 1;
         int lastSourceRow = sourceSheet.getRowCount() - 1;
         rowSpan = sourceSheet.getRowCount();
         colSpan = sourceSheet.getColumnCount();
         if (lastSourceRow < lastTargetRow) {
            // Clear the target rows from the source's last row onward
            int row = lastTargetRow;

            int rowLength;
            for(; row >= lastSourceRow; --row) {
               rowLength = targetSheet.getRowLength(row);

               for(int col = 0; col < rowLength; ++col) {
                  targetSheet.setCellValue(row, col, null);
               }
            }

            CellStyler.applyShortStyleRange(targetSheet, (short)128, lastSourceRow, 0, lastTargetRow, 16383, 1024);
         }
      }

      Object mark = null;
      boolean trackRevisions;
      // A standalone book decides revision recording from the protected-sheet check, and an
      // embedded one from the paste clip mode; prepareDrop makes the same choice.
      if (!targetBook.getDocumentInfo().isEmbedded()) {
         trackRevisions = DoorLayoutUtil.isProtectedSheet(targetBook);
      } else {
         trackRevisions = PasteHandler.isInClipMode();
      }

      boolean valuesOnly = source.isValuesOnly();
      // cacheSource is called only when source and target overlap on one sheet without being the
      // same range, and always before the first target cell is written.
      if (sameSheet && overlaps && !sameRange) {
         source.cacheSource(null);
      }

      // Cells are visited from the bottom-right source cell back to the top-left, and each one is
      // written to all its tile copies before the next cell is read.
      for(int row = rowSpan - 1; row >= 0; --row) {
         for(int col = colSpan - 1; col >= 0; --col) {
            CellData cellData = source.getSourceCell(null, row, col);
            Object value = null;
            if (cellData != null) {
               value = cellData.getValue();
            }

            // A values-only source swaps each formula for its result here, so the formula branch
            // below never sees it.
            if (valuesOnly && value instanceof Formula) {
               value = ((Formula)value).getResult();
            }

            // With skipEmpty set, null source values leave the target cells untouched; otherwise a
            // null is written and clears them.
            if (!skipEmpty || value != null) {
               fillBinding = null;
               bindingFormula = null;
               // In mode 1, a plain (kind 0) formula repeated more than five times is shared
               // through one FillCellBinding region instead of being remapped per copy. Example:
               // rowRepeat 3 and colRepeat 2 give 6 copies and qualify, while 5 would not. The
               // region runs from the first copy to the copy in the last tile, e.g. end row dstRow
               // + rowSpan*(rowRepeat-1) + row.
               if (mode == 1 && repeatCount > 5 && value instanceof Formula && ((Formula)value).getKind() == 0) {
                  if (transpose) {
                     fillBinding = new FillCellBinding(targetSheet, srcRow + row, srcCol + col, dstRow + col, dstCol + row, dstRow + colSpan * (rowRepeat - 1) + col, dstCol + rowSpan * (colRepeat - 1) + row, (Formula)((Formula)value).clone());
                  } else {
                     fillBinding = new FillCellBinding(targetSheet, srcRow + row, srcCol + col, dstRow + row, dstCol + col, dstRow + rowSpan * (rowRepeat - 1) + row, dstCol + colSpan * (colRepeat - 1) + col, (Formula)((Formula)value).clone());
                  }

                  // The region index returned by the sheet is stored on the binding and reused for
                  // the dependent recalc after all copies are written.
                  bindingIndex = targetSheet.addRegion(fillBinding);
                  fillBinding.setIndex(bindingIndex);
                  bindingFormula = fillBinding.getFormula();
               }

               for(int rowIndex = rowRepeat - 1; rowIndex >= 0; --rowIndex) {
                  for(int colIndex = colRepeat - 1; colIndex >= 0; --colIndex) {
                     int destRow;
                     int destCol;
                     // Tile offset plus position inside the tile; transposing swaps the roles, so
                     // source column col becomes the row offset. Example without transpose: dstRow
                     // 10, rowSpan 2, rowIndex 1, row 1 gives destRow 13.
                     if (transpose) {
                        destRow = dstRow + colSpan * rowIndex + col;
                        destCol = dstCol + rowSpan * colIndex + row;
                     } else {
                        destRow = dstRow + rowSpan * rowIndex + row;
                        destCol = dstCol + colSpan * colIndex + col;
                     }

                     // The old content is detached first: embedded objects leave the object
                     // manager and media items lose their editor owner. oldValue is also what the
                     // revision record receives.
                     Object oldValue = targetSheet.getCellValue(destRow, destCol);
                     if (oldValue instanceof ObjectValue) {
                        targetSheet.getObjectManager().removeObject(targetSheet, (ObjectValue)oldValue);
                     } else if (oldValue instanceof MediaItem) {
                        PasteHandler.clearEditorOwner(oldValue);
                     }

                     Object newValue = value;
                     if (cellData != null) {
                        int kind;
                        if (value instanceof Formula) {
                           kind = ((Formula)value).getKind();
                           // Outside mode 1, a formula whose result is chart cell content is
                           // dropped entirely (newValue null); every other formula is either
                           // remapped or becomes its result.
                           if (mode == 1 || !(((Formula)value).getResult() instanceof ChartCellContent)) {
                              if (mode == 1) {
                                 // Precedence: the shared binding formula first, then transposed
                                 // reference rewriting, then remapping by the tile's row and
                                 // column shift.
                                 if (bindingFormula != null) {
                                    newValue = bindingFormula.clone();
                                 } else if (transpose) {
                                    RangeDirtyRegion region;
                                    // For a kind 1 formula, the source region's content is first
                                    // copied and remapped to this cell's offset within the region,
                                    // and that copy is what gets transposed.
                                    if (((Formula)value).getKind() == 1) {
                                       region = sourceSheet.getRegions()[ValueUtil.getRegionIndex(((Formula)value))];
                                       value = FormulaRefUtil.copyAndRemap(region.getContent(), col + srcCol - region.getStartColumn(), row + srcRow - region.getStartRow(), sourceSheet, row + srcRow, col + srcCol, true);
                                    }

                                    newValue = FormulaRefUtil.transposeRefs((Formula)value, targetBook, sourceBook, target.getPasteContext(), targetSheet, srcRow + row, srcCol + col, destRow, destCol, false);
                                 } else {
                                    // The shift passed is the target tile origin minus the source
                                    // origin; e.g. dstRow 10, rowSpan 2, rowIndex 1 and srcRow 3
                                    // give a row shift of 9.
                                    newValue = FormulaRefUtil.remapFormula(targetBook, sourceBook, (Formula)value, targetSheet, sourceSheet, srcRow + row, srcCol + col, dstRow + rowSpan * rowIndex - srcRow, dstCol + colSpan * colIndex - srcCol, false);
                                 }
                              } else {
                                 newValue = ((Formula)value).getResult();
                              }

                              // Each resulting formula takes the target sheet's calc stamp, and
                              // kind 2 is carried over from the source formula.
                              if (newValue != null && newValue instanceof Formula) {
                                 ((Formula)newValue).setCalcStamp(targetSheet.getCalcStamp());
                                 if (kind == 2) {
                                    ((Formula)newValue).setKind(2);
                                 }
                              }
                           } else {
                              newValue = null;
                           }
                        }

                        if (value instanceof IndexedRange) {
                           if (source.getSheet() == null) {
                              // With no source sheet, this tile copy is skipped completely, so the
                              // target cell, its mark, its link and its revision record stay
                              // untouched.
                              continue;
                           }

                           newValue = ((IndexedRange)value).copyFor(source.getSheet().getOwner());
                        }

                        if (value instanceof ObjectValue) {
                           newValue = ((ObjectValue)value).clone();
                        } else if (value instanceof ChartValue) {
                           // Chart values are cloned from the source document to the target
                           // document, and attribute 1703936 is copied from the source cell along
                           // with them.
                           newValue = ((ChartValue)value).clone(sourceSheet.getDocumentIndex(), -1, targetSheet.getDocumentIndex(), -1, 0);
                           targetSheet.setCellAttribute(destRow, destCol, 1703936, cellData.getAttribute(1703936));
                        }

                        if (newValue instanceof FormulaCell) {
                           newValue = ValueUtil.copyFormulaCell((FormulaCell)newValue);
                        } else if (newValue instanceof ChartHolder) {
                           newValue = ((ChartHolder)newValue).clone(sourceSheet.getDocumentIndex(), -1, targetSheet.getDocumentIndex(), -1, 0);
                        }
                     }

                     CellStyle style = targetSheet.getCellStyle(destRow, destCol);
                     // A pending style is replaced by a clone with the flag cleared, unless the
                     // pasted value is a String; the clone is set before the value is written.
                     if (style != null && style.pending && !(value instanceof String)) {
                        CellStyle styleCopy = (CellStyle)style.clone();
                        styleCopy.pending = false;
                        targetSheet.setCellStyle(destRow, destCol, styleCopy, 0);
                     }

                     targetSheet.setCellValue(destRow, destCol, newValue);
                     CellData newData = targetSheet.getCellData(destRow, destCol);
                     // Attribute 32715, when not Integer.MAX_VALUE, indexes a LineBreakMark on the
                     // source sheet. A clone of that mark is attached unless the new cell is type
                     // 2 and already carries its own index, in which case the existing mark is
                     // kept.
                     if (cellData != null && cellData.getType() == 2 && cellData.getAttribute(32715) != Integer.MAX_VALUE) {
                        if (newData != null && newData.getType() == 2) {
                           if (newData.getAttribute(32715) == Integer.MAX_VALUE) {
                              mark = sourceSheet.getMark(cellData.getAttribute(32715));
                              if (mark != null) {
                                 targetSheet.setMark(destRow, destCol, (LineBreakMark)((LineBreakMark)mark).clone());
                              }
                           }
                        } else {
                           mark = sourceSheet.getMark(cellData.getAttribute(32715));
                           if (mark != null) {
                              targetSheet.setMark(destRow, destCol, (LineBreakMark)((LineBreakMark)mark).clone());
                           }
                        }
                     }
                     // the cell's hyperlink (the sheet keeps the links by position) goes with the copy
                     LineBreakMark link = sourceSheet.getHyperlink(srcRow + row, srcCol + col);
                     if (link != null) {
                        targetSheet.setHyperlink(destRow, destCol, (LineBreakMark)link.clone(), 1);
                     }

                     // Pasted objects are registered with the target's object manager only after
                     // the value is set, mirroring the removal of the old object above.
                     if (newValue instanceof ObjectValue) {
                        targetSheet.getObjectManager().addObject(targetSheet, destRow, destCol, (MacroComponentContainer)newValue);
                     }

                     // Each written cell gets a revision record in attribute 16249 while tracking
                     // is on and EmbedSSUtil.locked is false.
                     if (trackRevisions && !EmbedSSUtil.locked) {
                        targetSheet.setCellAttribute(destRow, destCol, 16249, RevisionTracker.recordCellEdit(targetBook, ClassLoaderUtil.createInstance("b.a2.j.m.q", "\u4fee\u8ba2\u5355\u5143\u683c", target.getPasteContext(), oldValue, newValue, destRow, destCol, targetBook)));
                     }
                  }
               }

               // Dependents of the shared binding are recalculated once per source cell, after all
               // of its tile copies exist.
               if (mode == 1 && fillBinding != null) {
                  FormulaCalculator.recalcDependentsInRange((FillCellBinding)fillBinding, bindingIndex);
               }
            }
         }
      }

      // The final link update and recalc cover the whole target rectangle, including any remainder
      // that the whole tiles did not reach.
      targetSheet.markDirty(4L);
      LinkUtil.updateLinks(dstRow, dstCol, ((RangeAssistant)target).rowSpan, ((RangeAssistant)target).colSpan, targetSheet);
      RecalcEngine.recalcRange(targetBook, targetSheet, dstRow, dstCol, dstRow + ((RangeAssistant)target).rowSpan - 1, dstCol + ((RangeAssistant)target).colSpan - 1);
   }

   /**
    * Returns null without copying when an unlocked target sheet has a partial overlap (w10008) or
    * holds a contained cell while the start cell moves (w10324). Otherwise the list holds, in
    * order: the conversion edit, changes collected on the target range, a view edit, a sheet-name
    * change in mode 1 with a source sheet, a revision slice when tracking, and the copy command.
    */
   public static Change prepareDrop(ClipItem item, Assistant target, boolean skipEmpty, boolean transpose, int mode) {
      ChangeList edits = new ChangeList();
      Assistant source = (Assistant)item.getAssistant();
      SheetModel sourceSheet = source.getSheet();
      SheetModel targetSheet = target.getSheet();
      if (!targetSheet.getOwner().isLocked()) {
         if (SheetClipUtils.hasPartialOverlap(targetSheet, ((RangeAssistant)target).startRow, ((RangeAssistant)target).startCol, ((RangeAssistant)target).startRow + ((RangeAssistant)target).rowSpan - 1, ((RangeAssistant)target).startCol + ((RangeAssistant)target).colSpan - 1)) {
            MessageBox.show("w10008");
            return null;
         }

         if (SheetClipUtils.hasContainedCell(targetSheet, ((RangeAssistant)target).startRow, ((RangeAssistant)target).startCol, ((RangeAssistant)target).startRow + ((RangeAssistant)target).rowSpan - 1, ((RangeAssistant)target).startCol + ((RangeAssistant)target).colSpan - 1) && (((RangeAssistant)target).startRow != ((RangeAssistant)source).startRow || ((RangeAssistant)target).startCol != ((RangeAssistant)source).startCol)) {
            MessageBox.show("w10324");
            return null;
         }
      }

      // Constructed against the target rectangle before copyCells writes any cell.
      edits.addEdit(new ConversionCommand(targetSheet, ((RangeAssistant)target).startRow, ((RangeAssistant)target).startCol, ((RangeAssistant)target).startRow + ((RangeAssistant)target).rowSpan - 1, ((RangeAssistant)target).startCol + ((RangeAssistant)target).colSpan - 1));
      copyCells(item, target, skipEmpty, transpose, mode);
      CellRange targetRange = new CellRange(((RangeAssistant)target).startRow, ((RangeAssistant)target).startCol, ((RangeAssistant)target).startRow + ((RangeAssistant)target).rowSpan - 1, ((RangeAssistant)target).startCol + ((RangeAssistant)target).colSpan - 1);
      Vector ranges = new Vector();
      ranges.add(targetRange);
      edits.addEdit(SheetHitUtil.collectChanges(new SheetModel[]{targetSheet}, ranges));
      edits.addEdit(DoorManager.createViewFor(target.getWorkbook(), 0));
      if (sourceSheet != null && mode == 1) {
         edits.addEdit(CellPasteHelper.createSheetNameChange(sourceSheet, targetSheet, source, target));
      }

      boolean trackRevisions;
      if (!target.getWorkbook().getDocumentInfo().isEmbedded()) {
         trackRevisions = DoorLayoutUtil.isProtectedSheet(target.getWorkbook());
      } else {
         trackRevisions = PasteHandler.isInClipMode();
      }

      // The revision slice takes the edit count accumulated during this copy; the counter and its
      // warning flag are then reset so the next drop starts from zero.
      if (trackRevisions) {
         edits.addEdit(new VerticalSliceAction(target.getWorkbook(), RevisionTracker.editCount));
         RevisionTracker.limitWarned = false;
         RevisionTracker.editCount = 0;
      }

      edits.addEdit(SheetClipUtils.createCopyCommand(targetSheet, target));
      edits.end();
      return edits;
   }

   /**
    * Registers an undo entry only when some sheets were already prepared before a multi-sheet drop
    * aborted; otherwise the list is dropped unregistered.
    */
   private static void recordPartialDrop(ChangeList edits, Workbook targetBook, boolean applied) {
      if (applied) {
         edits.end();
         EmbedSSUtil.addUndoEdit(edits, targetBook, "拖放");
      }
   }

   /**
    * Drops the rectangle at srcRow/srcCol of each selected source sheet onto dstRow/dstCol of
    * matching target sheets. Returns false on the first failure, and true once every sheet is
    * pasted, the target range is selected and one undo entry is registered.
    */
   public static boolean dropCells(int srcRow, int srcCol, int rowSpan, int colSpan, int dstRow, int dstCol, Workbook sourceBook, Workbook targetBook) {
      String sourceName = sourceBook.getBookName();
      String targetName = targetBook.getBookName();
      Vector oldSelection = targetBook.getSelectionRanges();
      int[] sheetIndexes = sourceBook.getSelectedSheetIndexes();
      int activeIndex = targetBook.indexOfSheet(targetBook.getActiveSheet());
      int[] targetIndexes = new int[sheetIndexes.length];
      targetIndexes[0] = activeIndex;
      Vector targetRanges = new Vector();
      CellRange targetRange = new CellRange(dstRow, dstCol, dstRow + rowSpan - 1, dstCol + colSpan - 1);
      targetRanges.add(targetRange);
      // The source row and column are packed as two chars into one String for the share message.
      ShareMessages.sendIntRangeWith(targetBook, String.valueOf('>'), sheetIndexes, targetRanges, String.valueOf((char)srcRow) + (char)srcCol, null);
      // Example: source sheets {1,4,5} with active target sheet 2 map to target sheets {2,3,4},
      // and the drop fails with w10005 if sheet 4 is missing. When the name references match, the
      // target's own sheet selection is used as is.
      if (sourceName != targetName) {
         // Map the selected source sheets onto consecutive sheets after the active target sheet
         for(int index = 1; index < sheetIndexes.length; ++index) {
            if (targetBook.getSheetAt(activeIndex + index) == null) {
               MessageBox.show("w10005");
               return false;
            }

            targetIndexes[index] = activeIndex + index;
         }

         targetBook.setSelectedSheets(targetIndexes);
      } else {
         targetIndexes = targetBook.getSelectedSheetIndexes();
      }

      AppContext context = sourceBook.getApplication().getContext();
      ChangeList edits = new ChangeList();

      // Sheets are processed from last to first. On a failure, recordPartialDrop gets true only
      // when index is below the last, meaning at least one later sheet was already prepared.
      for(int index = sheetIndexes.length - 1; index >= 0; --index) {
         int sheetIndex = sheetIndexes[index];
         int targetSheetId = targetBook.getSheetAt(targetIndexes[index]).getSheetId();
         ClipItem clipItem = PasteHandler.createRangeClip(context, sourceName, sheetIndex, srcRow, srcCol, rowSpan, colSpan);
         Assistant target = PasteHandler.createRangeAssistant(targetBook.getApplication().getContext(), targetName, targetSheetId, dstRow, dstCol, rowSpan, colSpan);
         String result = target.validate((byte)-1);
         if (result != "CORRECT") {
            MessageBox.show(result);
            recordPartialDrop(edits, targetBook, index < sheetIndexes.length - 1);
            return false;
         }

         // A conflict level of 2 aborts without a message; other levels continue.
         int check = DoorLayoutUtil.getDoorConflictLevel(target.getSheet(), dstRow, dstCol, rowSpan, colSpan);
         if (check == 2) {
            recordPartialDrop(edits, targetBook, index < sheetIndexes.length - 1);
            return false;
         }

         // Drops never skip empties, never transpose and use mode 2, so copied formulas are
         // replaced by their results.
         edits.addEdit(prepareDrop(clipItem, target, false, false, 2));
      }

      // Repaint is switched off only around finishPaste, and restored only if it was on before.
      boolean repaintEnabled = context.isRepaintEnabled();
      if (repaintEnabled) {
         context.setRepaintEnabled(false);
      }

      PasteHandler.finishPaste(context);
      if (repaintEnabled) {
         context.setRepaintEnabled(true);
      }

      if (targetBook.getActiveSheet() != null) {
         targetBook.getActiveSheet().markDirty(536870912L);
      }

      targetBook.setSelectionRanges(targetRanges, true);
      edits.end();
      EmbedSSUtil.addUndoEdit(edits, targetBook, "拖放");
      // The undo entry just registered is given the selection from before the drop and the new
      // target range.
      ChangeList lastEdit = (ChangeList)EmbedSSUtil.getUndoManager(targetBook.getApplication().getContext()).getLastEdit();
      if (lastEdit != null) {
         ((FillResultHandler)lastEdit).updateSelection(oldSelection, targetRanges);
      }

      return true;
   }
}
