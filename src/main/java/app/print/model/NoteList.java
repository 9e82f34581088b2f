/*
 * Declares a counted collection of RangeModel notes looked up by index or name.
 */
package app.print.model;

public interface NoteList {
    Object getNative();

    int count();

    RangeModel noteAt(int index);

    RangeModel noteNamed(String name);
}
