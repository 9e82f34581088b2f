/*
 * Declares a counted RangeModel collection with name-and-value insertion and lookup by index or
 * name.
 */
package app.print.model;

public interface ParagraphList {
    Object getNative();

    RangeModel addParagraph(String name, String value);

    int count();

    RangeModel paragraphAt(int index);

    RangeModel paragraphNamed(String name);
}
