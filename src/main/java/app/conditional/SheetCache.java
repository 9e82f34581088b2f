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

    /** Moves the dependents recorded under the old name to the new name. */
    public void renameReferences(Workbook book, String oldName, String newName) {
        Set<Integer> ids = dependents.remove(oldName);
        if (ids != null) {
            dependents.computeIfAbsent(newName, k -> new LinkedHashSet<>()).addAll(ids);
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
