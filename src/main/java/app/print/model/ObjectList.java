/*
 * Declares a counted PageModel collection that adds pages from a DocumentSettings, a name, a value
 * and a flag.
 */
package app.print.model;

public interface ObjectList {
    Object getNative();

    PageModel addPage(DocumentSettings documentSettings, String name, String value, boolean enabled);

    int count();

    PageModel pageAt(int index);

    PageModel pageNamed(String name);
}
