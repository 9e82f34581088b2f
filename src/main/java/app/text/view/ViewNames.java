package app.text.view;

import app.names.NameEntry;

/** The defined names a document view shows; refreshing lays the view out and paints it again. */
public class ViewNames {
    private final DocumentView view;
    private NameEntry[] entries = new NameEntry[0];

    public ViewNames(DocumentView view) {
        this.view = view;
    }

    public NameEntry[] getEntries() {
        return entries;
    }

    public void setEntries(NameEntry[] entries) {
        this.entries = entries != null ? entries : new NameEntry[0];
    }

    public void refresh() {
        view.revalidate();
        view.repaint();
    }
}
