/*
 * Declares a counted CellFormat collection looked up by index, name, or name and value.
 */
package app.print.model;

public interface FrameList {
    Object getNative();

    int count();

    CellFormat getFormatAt(int index);

    CellFormat getFormatNamed(String name);

    CellFormat getFormatFor(String name, String value);
}
