package app.border;

/**
 * Preview window disposer.
 */
public class PreviewWindowDisposer {


}
