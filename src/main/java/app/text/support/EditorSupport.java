package app.text.support;

/**
 * Class editor support used by the sheet program.
 */
public class EditorSupport {
}
