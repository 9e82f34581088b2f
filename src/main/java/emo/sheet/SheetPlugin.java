package emo.sheet;

/**
 * A plugin registered on a workbook by name: it votes on edits and is flushed and disposed with the book.
 */
public interface SheetPlugin {

    /** Whether the plugin lets the event (an edit of sheets and ranges) happen. */
    boolean approve(SheetEvent event, int kind);

    /** Writes out what the plugin holds before the workbook is saved or closed. */
    void flush();

    void dispose();
}
