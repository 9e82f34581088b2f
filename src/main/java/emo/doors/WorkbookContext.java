package emo.doors;

/**
 * The class type of WorkbookContext.
 */
public class WorkbookContext {
    private Object app;

    public Object getApp() {
        return app;
    }
}
