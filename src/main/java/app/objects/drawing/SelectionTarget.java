package app.objects.drawing;

/**
 * The target of a selection made in a slides document: the view context it was made in.
 */
public class SelectionTarget {
    private final Object viewContext;

    public SelectionTarget(Object viewContext) {
        this.viewContext = viewContext;
    }

    public Object getViewContext() {
        return viewContext;
    }
}
