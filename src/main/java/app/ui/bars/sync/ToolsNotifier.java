package app.ui.bars.sync;

/**
 * Class tools notifier used by the sheet program.
 */
public class ToolsNotifier {
    public static void notifySpelling(int n) {
    }

    public static void notifyThesaurus(int n) {
    }
}
