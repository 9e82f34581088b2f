package app.page.text;

/**
 * Class layout document used by the sheet program.
 */
public class LayoutDocument {
    Object rootElement;

    public Object getRootElement() {
        return rootElement;
    }
}
