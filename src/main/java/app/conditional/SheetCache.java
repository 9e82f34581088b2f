package app.conditional;

import app.model.sheet.Workbook;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * A workbook's record of the cells whose formulas refer to other workbooks: for each referenced
 * book (by name) the ids of the dependent cells, and whether the record is current.
 */
public class SheetCache {

    private final Map<String, Set<Integer>> dependents = new HashMap<>();
    private boolean active = true;
    private boolean valid = true;
    private int refreshCount;
    private final Workbook owner;

    /** The record of the owner book. */
    public SheetCache(Workbook owner) {
        this.owner = owner;
    }

    private static String keyOf(Workbook book) {
        return book == null ? "" : String.valueOf(book.getName());
    }

    /** Records that cell {@code id} refers to the book. */
    public void addDependent(Workbook book, int id) {
        dependents.computeIfAbsent(keyOf(book), k -> new LinkedHashSet<>()).add(id);
    }

    /** The ids of the cells that refer to the book, or null when none (or the cache is off). */
    public int[] collectDependents(Workbook book, boolean includeAll) {
        Set<Integer> ids = dependents.get(keyOf(book));
        if (!active || ids == null || ids.isEmpty()) {
            return null;
        }
        int[] out = new int[ids.size()];
        int i = 0;
        for (int id : ids) {
            out[i++] = id;
        }
        return out;
    }

    public void removeDependents(Workbook book) {
        dependents.remove(keyOf(book));
    }

    /** Marks the references to the book as needing a recalculation. */
    public void invalidate(Workbook book) {
        if (dependents.containsKey(keyOf(book))) {
            valid = false;
        }
    }

    /**
     * Renames the sheet oldName of the book in the owner's references: its reference entries, and
     * the text of the formulas reading them.
     */
    public void renameReferences(Workbook book, String oldName, String newName) {
        java.util.Vector<Object> entries = owner instanceof emo.sheet.SheetBase ? ((emo.sheet.SheetBase) owner).getRefEntries() : null;
        Set<Integer> renamed = new LinkedHashSet<>();
        for (int i = 0; entries != null && i < entries.size(); i++) {
            Object[] e = (Object[]) entries.get(i);
            if (java.util.Objects.equals(e[0], book.getBookName()) && (e[1] == null || e[1].equals(book.getBookPath()))) {
                for (int k = 2; k < 4; k++) {
                    if (app.ss.util.ValueUtil.namesEqual(oldName, (String) e[k])) {
                        e[k] = newName;
                        renamed.add(i);
                    }
                }
            }
        }
        for (int s = 0; !renamed.isEmpty() && s < owner.getSheetCount(); s++) {
            app.model.sheet.SheetModel sheet = owner.getSheet(s);
            for (int row = sheet.getRowCount() - 1; row >= 0; row--) {
                for (int col = sheet.getLastColumn(row); col >= 0; col--) {
                    Object content = sheet.getCellValue(row, col);
                    app.model.sheet.Formula f = content instanceof app.model.sheet.Formula ? (app.model.sheet.Formula) content : null;
                    for (int t = 0; f != null && f.getTokens() != null && t < f.getTokens().length; t++) {
                        Object token = f.getTokens()[t];
                        int index = token instanceof app.sheet.formula.token.MultipleCell ? ((app.sheet.formula.token.MultipleCell) token).refIndex
                                : token instanceof app.sheet.formula.token.MultipleAreaCell ? ((app.sheet.formula.token.MultipleAreaCell) token).refIndex : -1;
                        if (renamed.contains(index)) {
                            f.setText(app.formula.FormulaWriter.formulaText(f, sheet, row, col));
                            break;
                        }
                    }
                }
            }
        }
    }

    /** Moves the dependents of a book that was saved under a new path or name. */
    public void updatePaths(String oldPath, String oldName, String newPath, String newName) {
        if (oldName != null && newName != null && !oldName.equals(newName)) {
            Set<Integer> ids = dependents.remove(oldName);
            if (ids != null) {
                dependents.computeIfAbsent(newName, k -> new LinkedHashSet<>()).addAll(ids);
            }
        }
    }

    public void refreshDependents(Workbook book) {
        refresh();
    }

    /** Drops the record; it is built again as formulas are read. */
    public void rebuild() {
        dependents.clear();
        valid = true;
    }

    public void refresh() {
        refreshCount++;
        valid = true;
    }

    public boolean isValid() {
        return valid;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }

    public void release() {
        dependents.clear();
        active = false;
    }
}
