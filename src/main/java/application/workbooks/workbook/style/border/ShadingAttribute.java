package application.workbooks.workbook.style.border;

import app.sheet.data.source.DropdownPanel;

/**
 * Shading of table cells in the macro object model.
 */
public class ShadingAttribute {

    private final DropdownPanel shading;

    public ShadingAttribute(DropdownPanel shading) {
        this.shading = shading;
    }

    /** The shading settings behind this object. */
    public DropdownPanel getMShadingAttribute() {
        return shading;
    }
}
