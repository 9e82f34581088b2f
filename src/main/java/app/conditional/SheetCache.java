package app.conditional;

import app.model.sheet.Workbook;

/**
 * Sheet cache.
 */
public class SheetCache {

    private boolean active;

    public void setActive(boolean flag) {
        this.active = flag;
    }

    public void updatePaths(String text, String text2, String text3, String text4) {
    }

    public int[] collectDependents(Workbook workbook, boolean flag) {
        return null;
    }

    public void removeDependents(Workbook workbook) {
    }

    public void invalidate(Workbook workbook) {
    }

    public void renameReferences(Workbook workbook, String text, String text2) {
    }

    public void refreshDependents(Workbook workbook) {
    }

    public void rebuild() {
    }

    public void refresh() {
    }
}
