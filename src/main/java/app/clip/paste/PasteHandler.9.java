package app.clip.paste;

import app.hyperlink.LinkUtil;
import app.input.SheetView;
import app.model.sheet.CellAttributes;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.sheet.edit.RevisionTracker;
import app.sheet.edit.VerticalSliceAction;
import app.sheet.formula.FormulaEvaluator;
import app.sheet.layout.TextOps;
import app.sheet.recalc.RecalcEngine;
import app.ss.util.ClassLoaderUtil;
import app.ss.util.EmbedSSUtil;
import app.ss.util.mark.LineBreakMark;
import app.text.model.TextRun;
import emo.doors.CellRange;
import emo.doors.undo.Change;
import emo.doors.undo.ChangeList;
import emo.sheet.layout.DoorLayoutUtil;
import emo.system.link.ClipItem;
import java.util.HashMap;
import java.util.Vector;

public class PasteHandler {

    private static int accumulatedWidth;
    private static int accumulatedHeight;
    private static boolean cellEditFlag;

    // Regroups the runs into one run per line, ending a line at each line break character.
    private static void rebuildLineBreaks(SheetModel model, Vector oldRuns, Vector newRuns,
            Vector markPositions, HashMap breakMarks) {
        if (oldRuns == null || oldRuns.size() <= 0) return;
        LineBreakMark currentMark = null;
        Vector pending = new Vector();
        for (TextRun run : (Vector<TextRun>) oldRuns) {
            Vector parts = splitSoftBreaks(model, run);
            if (parts == null) continue;
            LineBreakMark mark = (LineBreakMark) breakMarks.get(run);
            if (run.length() == 1) {
                char ch = run.charAt(0);
                if (ch == '\u000b' || ch == '\n' || ch == '\r') {
                    mark = null;
                }
            }
            if (mark != null) {
                currentMark = currentMark == null ? mark : null;
            }
            TextRun first = (TextRun) parts.firstElement();
            String text = first.getText();
            int n = text.length();
            if (n > 0) {
                char last = text.charAt(n - 1);
                if (last == '\u000b' || last == '\n' || last == '\r') {
                    first.delete(n - 1, 1);
                    if (pending.size() > 0) {
                        pending.add(first);
                        newRuns.add(TextOps.merge(model, (TextRun[]) pending.toArray(new TextRun[0])));
                    } else {
                        newRuns.add(first);
                    }
                    markPositions.add(currentMark);
                    pending.clear();
                    currentMark = null;
                } else {
                    pending.add(first);
                }
            }
            parts.removeElementAt(0);
            int partCount = parts.size();
            if (partCount == 0) continue;
            TextRun trailing = (TextRun) parts.lastElement();
            parts.removeElement(trailing);
            partCount--;
            for (int i = 0; i < partCount; i++) {
                TextRun part = (TextRun) parts.get(i);
                if (part.length() > 0) {
                    part.delete(part.length() - 1, 1);
                }
                newRuns.add(part);
                markPositions.add(mark);
            }
            if (trailing.length() > 0) {
                char tail = trailing.charAt(trailing.length() - 1);
                if (tail == '\u000b' || tail == '\n' || tail == '\r') {
                    trailing.delete(trailing.length() - 1, 1);
                    newRuns.add(trailing);
                    markPositions.add(mark);
                    continue;
                }
            }
            pending.add(trailing);
        }
        if (pending.size() > 0) {
            String lastStr = ((TextRun) pending.lastElement()).getText();
            if (lastStr.length() > 0) {
                char tail = lastStr.charAt(lastStr.length() - 1);
                if (tail != '\n' && tail != '\r') {
                    pending.add(TextOps.createRun(model, ""));
                }
            }
            if (pending.size() > 1) {
                newRuns.add(TextOps.merge(model, (TextRun[]) pending.toArray(new TextRun[0])));
            } else {
                newRuns.add(pending.elementAt(0));
            }
            markPositions.add(currentMark);
        }
    }

    // Splits the run after each vertical tab (char 11); each piece keeps its vertical tab.
    private static Vector splitSoftBreaks(SheetModel model, TextRun run) {
        if (run == null) return null;
        String str = run.getText();
        if (str == null) return null;
        Vector result = new Vector();
        if (str.indexOf(11) >= 0) {
            int idx = 0;
            int pos = 0;
            int total = str.length();
            while (idx >= 0 && pos < total) {
                idx = str.indexOf(11, pos);
                String segment;
                if (idx >= 0) {
                    segment = str.substring(pos, idx + 1);
                    pos = idx + 1;
                } else {
                    segment = str.substring(pos);
                }
                TextRun splitRun = (TextRun) run.copy(model, -1, model, -1, 0, SheetClipUtils.attrCodes);
                splitRun.setChars(segment.toCharArray());
                result.add(splitRun);
            }
            return result;
        }
        result.add(run);
        return result;
    }

    public static Object parseCellInput(String text, SheetModel model, int row, int col) {
        if (text == null || text.length() == 0) return null;
        if (model.getCell(row, col) != null && model.getCell(row, col).cellType == 9) {
            return text;
        }
        Object result = FormulaEvaluator.evaluateWithPosition(text, model, row, col);
        return result == null ? text : result;
    }

    public static Change pasteClipboard(String clip, ClipItem item, Workbook workbook,
            SheetModel sheet, int[] targetIndexes, Vector selections, boolean option, SheetView sheetView) {
        workbook.getView().finishEditing();
        if (sheet.getParent().getContext().getState().hasFlag(16384) && sheetView != null) {
            return SheetClipUtils.pasteObject(sheet, sheetView.getSelectedObject(), item);
        }
        if (selections == null || selections.size() > 1) {
            showError("w10011");
            return null;
        } else {
            int startRow = ((CellRange) selections.get(0)).getStartRow();
            int startCol = ((CellRange) selections.get(0)).getStartColumn();
            ChangeList changes = new ChangeList();
            boolean trackChanges = (workbook.getSettings().isEnabled()
                    ? cellEditFlag
                    : DoorLayoutUtil.isTrackingChanges(workbook))
                    && !EmbedSSUtil.embedded;

            // Empty clipboard: clear existing content from target cells
            if (clip == null || clip.length() == 0) {
                for (int pi = 0; pi < targetIndexes.length; pi++) {
                    if (trackChanges) {
                        SheetModel preModel = workbook.getSheet(targetIndexes[pi]);
                        int preRow = startRow, preCol = startCol;
                        CellAttributes preAttrs = (CellAttributes) ClassLoaderUtil.createInstance(
                                "b.a2.j.m.q", "修订单元格",
                                preModel.getOwner(), preModel.getCellObject(preRow, preCol),
                                null, preRow, preCol, workbook);
                        preModel.setCellProperty(preRow, preCol, 16249,
                                RevisionTracker.toRevisionValue(workbook, preAttrs));
                        changes.addChange(new VerticalSliceAction(workbook,
                                RevisionTracker.editCount));
                        RevisionTracker.editCount = 0;
                        RevisionTracker.limitWarned = false;
                    }
                    changes.addChange(workbook.getSheet(targetIndexes[pi])
                            .clearCells(startRow, startCol, 1, 1, null, 5));
                    LinkUtil.refreshLinksInArea(startRow, startCol, 1, 1,
                            workbook.getSheet(targetIndexes[pi]));
                    RecalcEngine.recalcRange(workbook,
                            workbook.getSheet(targetIndexes[pi]),
                            startRow, startCol, startRow, startCol);
                }
                changes.finish();
                return changes;
            }

            // Non-empty clipboard: perform paste
            int[] extendedRange = (int[]) null;
            for (int i = targetIndexes.length; --i >= 0; ) {
                if (!workbook.getSheet(targetIndexes[i]).isProtected()) {
                    PasteCommand cmd = new PasteCommand(workbook.getDocument(), targetIndexes[i],
                            startRow, startCol, clip, "正在粘贴");
                    changes.addChange(cmd.execute(workbook.getView().getContext(), option));
                    extendedRange = PasteCommand.getLastRange();
                }
            }

            if (extendedRange == null) return null;

            // Update accumulated dimensions
            accumulatedWidth += extendedRange[0] - startRow + 1;
            accumulatedHeight = accumulatedHeight < extendedRange[1] - startCol + 1
                    ? extendedRange[1] - startCol + 1 : accumulatedHeight;
            if (sheetView != null) {
                Vector selVec = new Vector();
                selVec.add(new CellRange(startRow, startCol,
                        Math.min(extendedRange[0], 1048575),
                        Math.min(extendedRange[1], 16383)));
                sheetView.setSelectedRanges(selVec);
            }
            sheet.addFlags(16777216L);
            changes.finish();
            return changes;
        }
    }

}
