package app.sync.view;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for the slides program, which this project does not hold: the views linked to a main
 * control; refresh counts the refreshes asked for.
 */
public class LinkedViewManager {
    private static final Map<Object, LinkedViewManager> MANAGERS = new WeakHashMap<Object, LinkedViewManager>();

    private int refreshes;

    public static synchronized LinkedViewManager getInstance(Object mainControl) {
        return MANAGERS.computeIfAbsent(mainControl, k -> new LinkedViewManager());
    }

    public void refresh() {
        refreshes++;
    }

    public int getRefreshCount() {
        return refreshes;
    }
}
