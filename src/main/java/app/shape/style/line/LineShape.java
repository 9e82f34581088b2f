package app.shape.style.line;

/**
 * Class line shape used by the sheet program.
 */
public class LineShape extends emo.interfaces.graphics.IBaseShape {
    Object lineStyle;
    Object endArrow;
    Object startArrow;

    public Object getLineStyle() {
        return lineStyle;
    }

    public Object getEndArrow() {
        return endArrow;
    }

    public Object getStartArrow() {
        return startArrow;
    }
}
