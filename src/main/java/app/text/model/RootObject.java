package app.text.model;

import app.doc.model.AttrElement;

/**
 * The root object of a text clip node (a paragraph): its attribute element, by which the chart or
 * table the binder holds for it is found.
 */
public class RootObject extends AttrElement {

    public RootObject() {
    }
}
