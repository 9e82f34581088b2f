/*
 * Declares a read-only view state exposing an index, a mode, two NoteList getters, text runs, a
 * sheet and a Region.
 */
package app.print.model;

import emo.interfaces.ss.ma.Region;

public interface ViewState {
    Object getNative();

    NoteList getNoteList();

    NoteList getNotes();

    int getIndex();

    TextRunModel getTextRun();

    int getMode();

    TextRunModel getActiveRun();

    RangeModel getSheet();

    Region getRegion();
}
