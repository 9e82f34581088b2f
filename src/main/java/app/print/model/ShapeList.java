/*
 * Declares a counted collection whose entries are DocumentSettings, found by index, by name, or by
 * index with a key.
 */
package app.print.model;

public interface ShapeList {
    Object getNative();

    DocumentSettings getShapeFor(int index, Object key);

    int count();

    DocumentSettings shapeAt(int index);

    DocumentSettings shapeNamed(String name);
}
