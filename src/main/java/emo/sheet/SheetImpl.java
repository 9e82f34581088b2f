package emo.sheet;

/**
 * A sheet that is asked before an edit of the workbook is made.
 */
public interface SheetImpl {

    /** Whether the sheet lets the event (an edit of its cells) happen. */
    boolean allowsEvent(SheetEvent event, int kind);
}
