package app.shape.edit;

/**
 * Class selection change list used by the sheet program.
 */
public class SelectionChangeList {
}
