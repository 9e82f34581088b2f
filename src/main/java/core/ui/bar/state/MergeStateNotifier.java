/*
 * Stores whether the selection is merged as the "merge.state" client property of the context.
 * regionMerged and unmerged are shorthands for true and false.
 */
package core.ui.bar.state;

import emo.system.AppContext;

/**
 * Tells the tool bar whether the selection is merged.
 */
public final class MergeStateNotifier {

    private MergeStateNotifier() {
    }

    public static void mergeChanged(AppContext app, boolean merged) {
        // With a null context the call does nothing.
        if (app != null) {
            app.putClientProperty("merge.state", merged);
        }
    }

    public static void regionMerged(AppContext app) {
        mergeChanged(app, true);
    }

    public static void unmerged(AppContext app) {
        mergeChanged(app, false);
    }
}
