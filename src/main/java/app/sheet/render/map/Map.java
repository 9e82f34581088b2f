package app.sheet.render.map;

/**
 * Map of the sheet (app.sheet.render.map).
 */
public class Map {
    private Object filterPanel;

    public Object getFilterPanel() {
        return filterPanel;
    }
}
