package app.model.sheet;

/**
 * The CellAttributes of the spreadsheet model.
 */
public interface CellAttributes {

    default emo.doors.CellRange getSourceRange() {
        return null;
    }

    default int getTargetSheetIndex() {
        return 0;
    }

    default int getSheetIndex() {
        return 0;
    }

    default emo.doors.CellRange getTargetRange() {
        return null;
    }

    default int getId() {
        return 0;
    }

    default String getAction() {
        return null;
    }

    default void setHandled(boolean handled) {
    }

    default boolean isRejected() {
        return false;
    }

    default void setAccepted(boolean accepted) {
    }

    default String getAuthor() {
        return null;
    }

    default emo.doors.CellRange getRange() {
        return null;
    }

    default void setRange(emo.doors.CellRange range) {
    }

    default boolean isHandled() {
        return false;
    }

    /** The value before the change (as getOldText keeps it). */
    default Object getOldValue() {
        return getOldText();
    }

    default int getIndex() {
        return 0;
    }

    /** The sheet a range was moved to (as getTargetSheetIndex keeps it). */
    default int getTargetSheet() {
        return getTargetSheetIndex();
    }

    default void setIndex(int index) {
    }

    default void setRejected(boolean rejected) {
    }

    /** The sheet of the change (as getSheetIndex keeps it). */
    default int getSourceSheet() {
        return getSheetIndex();
    }

    /** The value after the change (a revision record's new value). */
    default Object getNewText() {
        return null;
    }

    default String getActionName() {
        return null;
    }

    default int getKey() {
        return 0;
    }

    default void setMoveType(String moveType) {
    }

    default void setSourceRange(emo.doors.CellRange range) {
    }

    /** Where a moved range went (a move's second range). */
    default void setTargetRange(emo.doors.CellRange range) {
    }

    default boolean isResolved() {
        return false;
    }

    /** The value before the change. */
    default Object getOldText() {
        return null;
    }

    /** The range as its address text, "A1:B3"; empty for no range. */
    default String formatRange(emo.doors.CellRange cellRange) {
        return cellRange == null ? "" : app.ss.util.ValueUtil.getRangeName(cellRange.getStartRow(), cellRange.getStartColumn(), cellRange.getEndRow(), cellRange.getEndColumn());
    }

    /** The value after the change (as getNewText keeps it). */
    default Object getNewValue() {
        return getNewText();
    }

    default int getSecondSheet() {
        return 0;
    }

    default int getDate() {
        return 0;
    }

    default int getTime() {
        return 0;
    }

    default String getAddress() {
        return null;
    }

    default int getFirstSheet() {
        return 0;
    }

    default int getRevisionIndex() {
        return 0;
    }

    /** The action, as the undo of a move (MoveRangeAction) reads it. */
    default String getCommandName() {
        return getAction();
    }

    default String getMoveType() {
        return null;
    }

    default void setSheetIndex(int sheetIndex) {
    }

    default emo.doors.CellRange getSecondRange() {
        return null;
    }

    default void setEnabled(boolean enabled) {
    }

    default void setApplied(boolean applied) {
    }

    default String getSummary() {
        return null;
    }

    default boolean isAccepted() {
        return false;
    }

    default void setSummary(String summary) {
    }

    default boolean isRestored() {
        return false;
    }

    default void setResolved(boolean resolved) {
    }

    default void set(int index, int value) {
    }

    default emo.doors.CellRange getFirstRange() {
        return null;
    }

    /** The kind of revision, as its action name (such as moving a range). */
    default String getType() {
        return getAction();
    }

    default String getKind() {
        return null;
    }

    default boolean isDone() {
        return false;
    }

    default void markDone(boolean done) {
    }
}
