package emo.doors;

/**
 * The class type of CellPasteTask.
 */
public class CellPasteTask {
    public void prepare() {
    }
}
