/*
 * Declares a read-only row entry with key, text, value, selection, height and index, plus reset.
 */
package app.print.model;

public interface RowModel {
    Object getNative();

    void reset();

    String getKey();

    String getText();

    String getValue();

    boolean isSelected();

    int getHeight();

    int getIndex();
}
