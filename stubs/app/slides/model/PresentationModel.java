package app.slides.model;

/**
 * Stand-in for the slides program, which this project does not hold: PresentationModel keeps the state callers
 * set and answers from it; it does no work of that host.
 */
public class PresentationModel {
    Object viewContext;
    int slideCount;

    public Object getViewContext() {
        return viewContext;
    }

    public int getSlideCount() {
        return slideCount;
    }

    public void fireUndoableEditUpdate(Object objectValue, String stringValue) {
    }
}
