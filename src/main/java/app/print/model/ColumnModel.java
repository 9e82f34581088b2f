/*
 * Declares a counted BorderModel collection looked up by index, name, or name and value.
 */
package app.print.model;

public interface ColumnModel {
    Object getNative();

    BorderModel getBorder(String name, String value);

    int count();

    BorderModel getBorderAt(int index);

    BorderModel getBorderNamed(String name);
}
