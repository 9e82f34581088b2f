package emo.system.link.core;

import emo.system.AppContext;

/** A source link on a shape of a sheet, named by the shape's id. */
public class ShapeSourceLink extends AbstractSourceLink {

    private final int shapeId;

    public ShapeSourceLink(AppContext context, String binderName, int sheetIndex, int shapeId, int mode) {
        this.context = context;
        setBinderName(binderName);
        setSheetIndex(sheetIndex);
        setMode(mode);
        this.shapeId = shapeId;
    }

    public int getShapeId() {
        return shapeId;
    }

    @Override
    public Object getContent() {
        return shapeId;
    }

    /** True when link names the same shape of the same sheet. */
    @Override
    public boolean isSameLink(SourceLink link) {
        return link instanceof ShapeSourceLink && super.isSameLink(link) && ((ShapeSourceLink) link).shapeId == shapeId;
    }
}
