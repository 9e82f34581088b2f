package app.names.history.store;

import emo.system.AppContext;

/**
 * Class name refresher used by the sheet program.
 */
public class NameRefresher {
    public static void removeName(AppContext app, String name) {
    }
}
