package app.doc.model;

/**
 * Pivot item.
 */
public interface PivotItem {

    Object getSheet();

    int getFieldIndex();

    int getLength();
}
