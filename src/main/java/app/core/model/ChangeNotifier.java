package app.core.model;

/**
 * Change notifier.
 */
public class ChangeNotifier {

    public void notifyChange(int i) {
    }
}
