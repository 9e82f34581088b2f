package app.view.sync.refresh;

/**
 * Class refresh support used by the sheet program.
 */
public class RefreshSupport {
}
