package app.core.model;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntConsumer;

/**
 * Tells its listeners that something changed; the code says what.
 */
public class ChangeNotifier {

    private final List<IntConsumer> listeners = new ArrayList<>();

    public void addListener(IntConsumer listener) {
        listeners.add(listener);
    }

    public void removeListener(IntConsumer listener) {
        listeners.remove(listener);
    }

    public void notifyChange(int code) {
        for (IntConsumer l : new ArrayList<>(listeners)) {
            l.accept(code);
        }
    }
}
