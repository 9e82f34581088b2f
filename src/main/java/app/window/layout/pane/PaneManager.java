package app.window.layout.pane;

/**
 * Class pane manager used by the sheet program.
 */
public class PaneManager {
}
