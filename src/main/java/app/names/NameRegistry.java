/*
 * Contract for a model's defined names: adding, listing, lookup, counting, and checks on name
 * validity and existence.
 */
package app.names;

import emo.interfaces.ss.ma.MacroRange;

public interface NameRegistry {
    NameEntry addName(String name, MacroRange range, String sheetName);

    NameEntry[] getNames();

    NameEntry findName(String name);

    int getCount();

    boolean isValidName(String name);

    boolean nameExists(String name);
}
