/*
 * Manages a sheet model's defined names, kept as one array that the model stores. addName rebuilds
 * that array one entry longer and stores it again; getNames wraps each definition that has cell
 * references in a NamedRange over a fresh SheetRange. findName searches that list, while getCount
 * and nameExists read the raw array, so definitions without references are counted and matched
 * there but never returned.
 */
package app.names;

import app.ref.CellRef;
import app.calc.cell.FormulaCell;
import app.model.sheet.SheetModel;
import app.doors.obj.DocObject;
import app.ss.util.ValueUtil;
import emo.doors.CellRange;
import emo.interfaces.ss.ma.MacroRange;

import java.util.Vector;

public class DefinedNames implements NameRegistry {
    SheetModel model = null;

    public DefinedNames(SheetModel model) {
        this.model = model;
    }

    /**
     * sheetName must not be null: an empty string gives sheet index -1, any other value is looked
     * up by sheet name.
     */
    public NameEntry addName(String name, MacroRange range, String sheetName) {
        FormulaCell[] existing = this.model.getDefinedNames();
        DocObject[] entries;
        if (existing != null) {
            entries = new DocObject[existing.length + 1];
            System.arraycopy(existing, 0, entries, 0, existing.length);
        } else {
            entries = new DocObject[1];
        }

        DocObject entry = new DocObject();
        // The reference is stored as formula text: for a range whose address is X the text is =X.
        String formula = "=" + range.getAddress();
        entry.loadNameFrom(this.model.getName(), name);
        entry.setFromText(this.model.getWorkbook(), formula);
        int sheetIndex = sheetName.equals("") ? -1 : this.model.getWorkbook().indexOfSheetName(sheetName);
        entry.setIndex(sheetIndex);
        // The new entry always takes the last slot, after copies of all existing definitions.
        entries[entries.length - 1] = entry;
        this.model.setDefinedNames(entries);
        return new NamedRange(this.model, entry, range);
    }

    public NameEntry[] getNames() {
        FormulaCell[] definitions = this.model.getDefinedNames();
        if (definitions != null) {
            Object[] entries = new NameEntry[definitions.length];

            for(int i = 0; i < definitions.length; ++i) {
                CellRef[] refs = definitions[i].getRefs(this.model);
                if (refs != null && refs.length > 0) {
                    Vector ranges = new Vector();

                    for(int j = 0; j < refs.length; ++j) {
                        ranges.add(new CellRange(refs[j].startRow, refs[j].startColumn, refs[j].endRow, refs[j].endColumn));
                    }

                    // Each reference becomes one CellRange in the new SheetRange, so a name with
                    // two areas yields a range with two parts.
                    entries[i] = new NamedRange(this.model, definitions[i], new SheetRange(new Worksheet(this.model), ranges));
                }
            }

            // definitions without any reference leave empty slots behind
            return ValueUtil.removeNulls(entries);
        } else {
            return null;
        }
    }

    public int getCount() {
        // Counts every stored definition, including those getNames drops for having no references.
        return this.model.getDefinedNames() != null ? this.model.getDefinedNames().length : 0;
    }

    public NameEntry findName(String name) {
        NameEntry[] entries = this.getNames();
        if (entries == null) {
            return null;
        } else {
            for(int i = 0; i < entries.length; ++i) {
                // Match is case-sensitive, unlike nameExists.
                if (name.equals(entries[i].getName())) {
                    return entries[i];
                }
            }

            return null;
        }
    }

    public boolean isValidName(String name) {
        // Valid names start with a letter and continue with letters, digits or space characters:
        // Sales 2 passes, while 2x and a_b fail.
        if (name != null && !name.equals("") && name.length() >= 1) {
            char[] chars = name.toCharArray();
            if (!Character.isLetter(chars[0])) {
                return false;
            } else {
                for(int i = 1; i < chars.length; ++i) {
                    if (!Character.isLetterOrDigit(chars[i]) && !Character.isSpaceChar(chars[i])) {
                        return false;
                    }
                }

                return true;
            }
        } else {
            return false;
        }
    }

    public boolean nameExists(String name) {
        if (name != null && !name.equals("") && name.length() >= 1) {
            FormulaCell[] definitions = this.model.getDefinedNames();
            if (definitions != null) {
                for(int i = 0; i < definitions.length; ++i) {
                    if (name.equalsIgnoreCase(definitions[i].getName())) {
                        return true;
                    }
                }

                return false;
            } else {
                return false;
            }
        } else {
            // A null or empty name is reported as existing.
            return true;
        }
    }
}
