package application.workbooks.workbook.style.border;

import engine.doc.attribute.FillTask;

/**
 * Border of table cells in the macro object model.
 */
public class BorderAttribute {

    private final FillTask border;

    public BorderAttribute(FillTask border) {
        this.border = border;
    }

    /** A new border with no type chosen yet. */
    public BorderAttribute() {
        this(new FillTask.Border(0));
    }

    /** The border settings behind this object. */
    public FillTask getMBorderAttribute() {
        return border;
    }
}
