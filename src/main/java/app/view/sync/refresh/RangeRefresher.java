package app.view.sync.refresh;

/**
 * Class range refresher used by the sheet program.
 */
public class RangeRefresher {
}
