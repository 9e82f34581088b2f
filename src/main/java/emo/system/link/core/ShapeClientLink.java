/*
 * Keeps a client link to a shape: the inherited setters store the source document's binder name,
 * the sheet and the mode, while the final fields keep the name of the document holding the client,
 * the shape id and an object type.
 */
package emo.system.link.core;

import emo.system.AppContext;

/** A client link whose source is a shape: the shape's id and object type. */
public class ShapeClientLink extends AbstractClientLink {

    private final String targetName;
    /**
     * pasteObjectLink passes -1 here when its source is not a ShapeSourceLink.
     */
    private final int shapeId;
    private final short objectType;

    public ShapeClientLink(AppContext context, String binderName, String targetName, int sheetIndex, int shapeId,
            int mode, short objectType) {
        this.context = context;
        setBinderName(binderName);
        setSheetIndex(sheetIndex);
        setMode(mode);
        this.targetName = targetName;
        this.shapeId = shapeId;
        this.objectType = objectType;
    }

    public String getTargetName() {
        return targetName;
    }

    public int getShapeId() {
        return shapeId;
    }

    public short getObjectType() {
        return objectType;
    }
}
