package app.chart.input.link;

/**
 * The cell editor used while a link (a reference to other cells) is typed into a formula; the
 * edit commands treat it differently from normal cell editing.
 */
public interface LinkEditor {

    /** The reference text typed so far. */
    default String getLinkText() {
        return "";
    }
}
