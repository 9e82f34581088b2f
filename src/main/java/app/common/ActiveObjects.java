package app.common;

import emo.system.AppContext;

/**
 * Active objects.
 */
public class ActiveObjects {

    public static Object getActiveChart(AppContext appContext, boolean flag, boolean flag2) {
        return null;
    }
}
