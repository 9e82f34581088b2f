package core.common.attr;

import core.model.attr.SheetAttributes;

/**
 * A set of sheet properties that can be copied to another sheet.
 */
public class SheetAttributeSet extends SheetAttributes {

    public SheetAttributeSet copy() {
        SheetAttributeSet c = new SheetAttributeSet();
        c.attributes.putAll(attributes);
        return c;
    }
}
