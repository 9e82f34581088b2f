/*
 * A hash map from any keys to any values that also owns one filter panel, created along with the
 * map.
 */
package app.sheet.render.map;

/**
 * Map of the sheet (app.sheet.render.map).
 */
public class Map extends java.util.HashMap<Object, Object> {

    private static final long serialVersionUID = 1L;

    private final app.input.FilterPanel filterPanel = new app.input.FilterPanel();

    /**
     * Returns the same panel on every call.
     */
    public app.input.FilterPanel getFilterPanel() {
        return filterPanel;
    }
}
