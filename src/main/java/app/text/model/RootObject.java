package app.text.model;

import app.layout.ChartHolder;

/**
 * The root object of a clip node: a chart or table held by the binder.
 */
public class RootObject extends ChartHolder {

    public RootObject() {
    }
}
