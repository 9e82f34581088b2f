package app.view.sync.refresh;

import emo.system.AppContext;

/**
 * Class range refresher used by the sheet program.
 */
public class RangeRefresher {
    public static void refreshRange(AppContext appContext, int rangeOwner, int row, int col) {
    }
}
