/*
 * Declares a counted TextRunModel collection with name-and-value insertion and lookup by index or
 * name.
 */
package app.print.model;

public interface SectionList {
    Object getNative();

    TextRunModel addSection(String name, String value);

    int count();

    TextRunModel sectionAt(int index);

    TextRunModel sectionNamed(String name);
}
