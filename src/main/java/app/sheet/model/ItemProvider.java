package app.sheet.model;

/**
 * A source of item names for a pivot field: a kind number (1 a list record, 2 a fixed array),
 * whether its names may be edited, and the names it gives for a pivot layout.
 */
public interface ItemProvider {

    int getKind();

    boolean isEditable();

    /** The names of the items, for the given pivot layout. */
    String[] listNames(app.pivot.field.CellSet layout);
}
