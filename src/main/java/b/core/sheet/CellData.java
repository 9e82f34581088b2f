package b.core.sheet;

/**
 * A cell as the shared cell pools hand it out: its value and its kind. Pooled cells are shared
 * between callers and are not changed after creation.
 */
public interface CellData {

    Object getValue();

    /** Kind of the cell; kind 2 cells are never pooled. */
    int getKind();

    /** The type a typed cell was made with. */
    int getType();
}
