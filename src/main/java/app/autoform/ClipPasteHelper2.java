package app.autoform;

/**
 * Clip paste helper2.
 */
public class ClipPasteHelper2 {


}
