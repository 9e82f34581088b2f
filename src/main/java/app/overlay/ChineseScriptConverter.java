package app.overlay;

import app.calc.cell.FormulaCell;
import app.formula.script.FormulaScriptConverter;
import app.hyperlink.LinkUtil;
import app.persist.ShareMessages;
import app.util.cell.CellWrapper;
import app.model.sheet.Formula;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.ss.util.EmbedSSUtil;
import app.text.convert.ScriptConverter;
import emo.doors.CodecUtil;
import emo.doors.undo.Change;
import emo.doors.undo.ChangeList;
import emo.sheet.RangeOps;
import emo.ss1.command.ConversionCommand;

public class ChineseScriptConverter {
   public static void applyTraditional(Workbook workbook) {
      Change change = convertTraditional(workbook.getActiveSheet());
      if(change != null) {
         EmbedSSUtil.embedCell(change, workbook, "转化为繁体");
      }

   }

   public static void applySimplified(Workbook workbook) {
      Change change = convertSimplified(workbook.getActiveSheet());
      if(change != null) {
         EmbedSSUtil.embedCell(change, workbook, "转化为简体");
      }

   }

   public static Change convertTraditional(SheetModel sheet) {
      return convertTraditionalCells(sheet, true);
   }

   public static Change convertTraditionalCells(SheetModel sheet, boolean notify) {
      if(sheet.getWorkbook().isRangeProtected(sheet, 0, 0, 1048575, 16383, true)) {
         return null;
      } else {
         Change change = convertRange(ScriptConverter.getInstance(false), sheet, false, notify);
         LinkUtil.refreshLinksInRange(0, 0, 1048576, 16384, sheet);
         return change;
      }
   }

   public static Change convertSimplified(SheetModel sheet) {
      return convertSimplifiedCells(sheet, true);
   }

   public static Change convertSimplifiedCells(SheetModel sheet, boolean notify) {
      if(sheet.getWorkbook().isRangeProtected(sheet, 0, 0, 1048575, 16383, true)) {
         return null;
      } else {
         Change change = convertRange(ScriptConverter.getInstance(true), sheet, true, notify);
         LinkUtil.refreshLinksInRange(0, 0, 1048576, 16384, sheet);
         return change;
      }
   }

   private static Change convertRange(ScriptConverter converter, SheetModel sheet, boolean toSimplified, boolean notify) {
      Workbook workbook = sheet.getWorkbook();
      Change change = convertCells(converter, sheet, toSimplified);
      RangeOps.releaseResources(workbook.getApplication());
      if(notify) {
         StringBuilder message = new StringBuilder(String.valueOf(String.valueOf('\\')));
         message = message.append(CodecUtil.encodeId(sheet.getSheetId()));
         message = message.append(toSimplified?'\u0001':'\0');
         ShareMessages.sendIntMessage(sheet.getWorkbook(), message.toString(), workbook.getShareSession(), workbook.getShareUser(), null, null);
      }

      workbook.refreshView();
      return change;
   }

   private static Change convertCells(ScriptConverter converter, SheetModel sheet, boolean toSimplified) {
      int rowCount = sheet.getRowCount();
      int columnCount = sheet.getColumnCount();
      int startRow = 0;
      int startColumn = 0;
      ChangeList changes = new ChangeList();
      changes.addEdit(new ConversionCommand(sheet, 0, 0, rowCount, columnCount));
      int row = rowCount - 1;

      for(; row >= 0; --row) {
         int firstColumn = sheet.getFirstColumnInRow(row) + 1;
         int column = sheet.getLastColumn(row) + 1;
         // column bounds are one-based here; zero means the row holds no cells
         if(column != 0) {
            firstColumn += -1;

            for(column += -1; column >= firstColumn; --column) {
               Object value = sheet.getCellValue(row, column);
               boolean changed = false;
               if(value instanceof String) {
                  value = converter.convert((String)value);
                  changed = true;
               } else if(value instanceof FormulaCell) {
                  FormulaCell formulaCell = (FormulaCell)value;
                  value = formulaCell.clone(formulaCell.getRow(), formulaCell.getColumn(), formulaCell.getRow(), formulaCell.getColumn(), 0);
                  FormulaScriptConverter.convertScript((FormulaCell)value, !toSimplified);
                  changed = true;
               } else if(value instanceof Formula) {
                  Formula formula = (Formula)value;
                  Object content = formula.getValue();
                  if(content instanceof String) {
                     formula.setValue(converter.convert((String)content));
                     value = formula;
                     changed = true;
                  } else if(content instanceof String) {
                     String converted = converter.convert((String)content);
                     changed = true;
                     formula.setValue(converted);
                     value = formula;
                  } else if(content instanceof FormulaCell) {
                     FormulaCell formulaCell = (FormulaCell)content;
                     FormulaScriptConverter.convertScript(formulaCell, !toSimplified);
                     formula.setValue(formulaCell);
                     value = formula;
                     changed = true;
                  }
               } else if(value instanceof CellWrapper) {
                  CellWrapper wrapper = (CellWrapper)value;
                  Object content = wrapper.getContent();
                  if(content instanceof String) {
                     wrapper.setContent(converter.convert((String)content));
                     value = wrapper;
                     changed = true;
                  } else if(content instanceof String) {
                     String converted = converter.convert((String)content);
                     changed = true;
                     wrapper.setContent(converted);
                     value = wrapper;
                  } else if(content instanceof FormulaCell) {
                     FormulaCell formulaCell = (FormulaCell)content;
                     FormulaScriptConverter.convertScript(formulaCell, !toSimplified);
                     wrapper.setContent(formulaCell);
                     value = wrapper;
                     changed = true;
                  }
               }

               if(changed) {
                  sheet.setCellValue(row, column, value);
               }
            }
         }
      }

      changes.addEdit(new FillTask(sheet));
      changes.end();
      sheet.setModifiedFlag(16777216L);
      return changes;
   }
}
