package app.sheet.render.map;

/**
 * Map of the sheet (app.sheet.render.map).
 */
public class Map {
    private final app.input.FilterPanel filterPanel = new app.input.FilterPanel();

    public app.input.FilterPanel getFilterPanel() {
        return filterPanel;
    }
}
