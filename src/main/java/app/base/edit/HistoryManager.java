package app.base.edit;

/**
 * History manager.
 */
public class HistoryManager {

    private static Object instance;

    public static Object getInstance() {
        return instance;
    }
}
