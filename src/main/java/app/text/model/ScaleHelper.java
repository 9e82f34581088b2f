package app.text.model;

import app.common.data.ReferenceParser;

/**
 * Class scale helper used by the sheet program.
 */
public class ScaleHelper {
    public void setScale(ReferenceParser par, float f) {
    }
}
