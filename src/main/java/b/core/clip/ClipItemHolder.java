package b.core.clip;

/**
 * A cell value that holds a clipboard item; such values may be held by pooled cells.
 */
public interface ClipItemHolder {

    Object getClipItem();
}
