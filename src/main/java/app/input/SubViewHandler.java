package app.input;

import emo.system.AppContext;

/**
 * Class sub view handler used by the sheet program.
 */
public class SubViewHandler {
    AppContext mainControl;
    AttributeController attributeController;

    public SubViewHandler() {
    }

    public SubViewHandler(AppContext mainControl, AttributeController attributeController) {
        this.mainControl = mainControl;
        this.attributeController = attributeController;
    }
}
