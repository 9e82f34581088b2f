package app.input;

import emo.system.AppContext;

/**
 * Class sub view handler used by the sheet program.
 */
public class SubViewHandler {
    AppContext appContext;
    AttributeController attributeController;

    public SubViewHandler() {
    }

    public SubViewHandler(AppContext appContext, AttributeController attributeController) {
        this.appContext = appContext;
        this.attributeController = attributeController;
    }
}
