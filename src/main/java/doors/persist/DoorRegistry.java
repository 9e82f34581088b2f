package doors.persist;

import app.model.sheet.Workbook;

import java.util.ArrayList;
import java.util.List;

/**
 * The web query imports of one workbook, kept as the workbook's "IMPORTWEB" extension. Lookups
 * return the import whose result range holds a given cell.
 */
public class DoorRegistry {

    private final List<ImportLauncher> imports = new ArrayList<ImportLauncher>();

    public void add(ImportLauncher launcher) {
        if (launcher != null && !imports.contains(launcher)) {
            imports.add(launcher);
        }
    }

    public boolean remove(ImportLauncher launcher) {
        return imports.remove(launcher);
    }

    public int size() {
        return imports.size();
    }

    public ImportLauncher get(int index) {
        return imports.get(index);
    }

    /**
     * Returns the import of the given book whose range holds the cell, or null. The last added
     * import wins where ranges overlap.
     */
    public ImportLauncher find(Workbook book, int row, int column) {
        for (int i = imports.size() - 1; i >= 0; i--) {
            ImportLauncher launcher = imports.get(i);
            if ((book == null || launcher.getBook() == null || launcher.getBook() == book)
                    && launcher.contains(row, column)) {
                return launcher;
            }
        }
        return null;
    }

    /** Same as find. */
    public ImportLauncher findImport(Workbook book, int row, int column) {
        return find(book, row, column);
    }

    /** Same lookup with the column given first. */
    public ImportLauncher findAt(Workbook book, int column, int row) {
        return find(book, row, column);
    }
}
