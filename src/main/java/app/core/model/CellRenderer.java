package app.core.model;

/**
 * Cell renderer.
 */
public class CellRenderer {

    public void dispose() {
    }
}
