/*
 * Declares a counted RowModel collection; addTable takes a name, a value and two ints.
 */
package app.print.model;

public interface TableModel {
    Object getNative();

    RowModel addTable(String name, String value, int first, int second);

    int count();

    RowModel tableAt(int index);

    RowModel tableNamed(String name);
}
