/*
 * Declares a counted collection of RangeModel entries looked up by index or name.
 */
package app.print.model;

public interface ChartList {
    Object getNative();

    RangeModel sheetFor(String sheetName);

    int count();

    RangeModel sheetAt(int index);

    RangeModel sheetNamed(String name);
}
