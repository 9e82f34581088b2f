package app.model.chart.link;

/**
 * The AnchorLink of the spreadsheet model.
 */
public class AnchorLink {

    /** Values of the members that have no field of their own, by member name and key. */
    protected final java.util.Map<String, Object> values = new java.util.HashMap<>();

    public void refresh() {
        values.put("refresh", new Object[] {});
    }
}
