package app.core.view.action;

import app.editor.view.ProtectedView;

import java.util.function.Consumer;

/**
 * An action a protected view runs on itself (for example leaving its protected state).
 */
public class ViewAction {

    private final Consumer<ProtectedView> body;

    public ViewAction(Consumer<ProtectedView> body) {
        this.body = body;
    }

    public void perform(ProtectedView view) {
        if (body != null) {
            body.accept(view);
        }
    }
}
