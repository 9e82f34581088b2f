package app.chart.input.link;

/**
 * Link editor.
 */
public class LinkEditor {


}
