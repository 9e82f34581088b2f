package app.border;

/**
 * Closes the print preview window on the event thread (queued there when the preview is closed
 * from another thread).
 */
public class PreviewWindowDisposer implements Runnable {

    @Override
    public void run() {
        if (PrintPreview.window != null) {
            PrintPreview.window.dispose();
            PrintPreview.window = null;
        }
    }
}
