/*
 * Declares a counted TextRunModel collection looked up by index or by name.
 */
package app.print.model;

public interface LineList {
    Object getNative();

    int count();

    TextRunModel runAt(int index);

    TextRunModel runNamed(String name);
}
