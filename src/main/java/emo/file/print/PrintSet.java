package emo.file.print;

/**
 * Printing: the print set class keeps the page and print settings it is given.
 */
public class PrintSet {
    private int paperSize;
    private boolean pageRange;
    private boolean suspended;
    private boolean entireWorkbook;
    private Object[] savedMargins;

    public void setSavedMargins(Object[] objects) {
        this.savedMargins = objects;
    }

    /** The margins saved before the preview clamped them, or null. */
    public Object[] getSavedMargins() {
        return savedMargins;
    }

    public int getPaperSize() {
        return paperSize;
    }

    public boolean hasPageRange() {
        return pageRange;
    }

    public Object getPageRange() {
        return null;
    }

    public boolean isSuspended() {
        return suspended;
    }

    public boolean isEntireWorkbook() {
        return entireWorkbook;
    }
}
