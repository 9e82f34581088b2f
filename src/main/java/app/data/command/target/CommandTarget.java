package app.data.command.target;

/**
 * The target of the insert and format commands of the sheet menus: inserting pictures and text
 * boxes, and applying a custom number format.
 */
public interface CommandTarget {

    /** Inserts pictures of the given kind (from a file, clip art ...). */
    void insertPictures(int pictureType);

    void insertTextBox();

    /** Applies the custom number format with the given name to the selection. */
    void applyCustomFormat(String typeName);
}
