package emo.sheet;

/**
 * The style table of a workbook, as the workbook prepares, rebuilds, binds and releases it.
 */
public interface DefaultStyleTable {

    /** Gets the table ready before styles are rebuilt. */
    void prepare();

    /** Rebuilds the table from the styles in use. */
    void rebuild();

    /** Binds the table to the workbook it belongs to. */
    void register(SheetTable book);

    void dispose();
}
