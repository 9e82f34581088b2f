package app.ui.view.zoom;

/**
 * Interface zoom control used by the sheet program.
 */
public interface ZoomControl {
}
