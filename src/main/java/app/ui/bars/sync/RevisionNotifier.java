package app.ui.bars.sync;

/**
 * Class revision notifier used by the sheet program.
 */
public class RevisionNotifier {
    public static void notifyAcceptAll() {
    }

    public static void notifyRejectAll() {
    }
}
