package xlsx.pivot;

/**
 * Callback used while a pivot formula (a calculated field or item) is built: it resolves the
 * field names the formula uses.
 */
public interface PivotContext {

    /** Index of the pivot field with the given name, or -1 if the pivot has none. */
    int getFieldIndex(String name);
}
