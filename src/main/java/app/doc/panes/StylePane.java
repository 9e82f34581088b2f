package app.doc.panes;

/**
 * Style pane.
 */
public class StylePane {


}
