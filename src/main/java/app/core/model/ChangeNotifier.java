package app.core.model;

/**
 * Hears that something changed; the code says what (2: the defined names). The formula bar is one:
 * its name box shows the names.
 */
public interface ChangeNotifier {

    void notifyChange(int code);
}
