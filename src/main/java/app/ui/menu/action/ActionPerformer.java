package app.ui.menu.action;

/**
 * Interface action performer used by the sheet program.
 */
public interface ActionPerformer {
}
