/*
 * Receives drag-move and cut-insert operations for macro recording, given by source origin, old
 * drag size and destination cell; both bodies are empty, so calls record nothing.
 */
package app.macro.record.sheet;

import emo.system.AppContext;

/**
 * Class macro recorder used by the sheet program.
 */
public class MacroRecorder {
    public static void recordDragMove(AppContext srcAppContext, int srcBegin_Row, int srcBegin_Col, int oldDragWidth, int oldDragHeight, int dstRow, int dSTCol) {
    }

    public static void recordInsertCut(AppContext dstContext, int srcBegin_Row, int srcBegin_Col, int oldDragWidth, int oldDragHeight, int dstRow, int dSTCol, boolean isUpdateFormula) {
    }
}
