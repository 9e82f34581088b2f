package app.ss.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The drawing surface of the embedded sheets of a window, by sheet name.
 */
public class SheetDrawable {

    private final List<String> sheets = new ArrayList<>();

    public void addSheet(String name) { sheets.add(name); }
    public void removeSheet(String name) { sheets.remove(name); }
    public List<String> getSheets() { return sheets; }
}
