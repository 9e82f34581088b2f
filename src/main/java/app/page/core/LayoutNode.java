package app.page.core;

/**
 * Class layout node used by the sheet program.
 */
public class LayoutNode {
    SheetPreviewLayout layout;

    public SheetPreviewLayout getLayout() {
        return layout;
    }
}
