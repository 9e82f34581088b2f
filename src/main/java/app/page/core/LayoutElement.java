package app.page.core;

/**
 * Class layout element used by the sheet program.
 */
public class LayoutElement {
}
