package b.ui.callback;

/**
 * Called when a sheet table has finished closing.
 */
public interface CloseCallback {

    void onClose();
}
