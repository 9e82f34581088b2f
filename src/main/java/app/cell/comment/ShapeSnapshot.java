/*
 * Records one drawing object's placement when it is constructed: its anchor row and column range,
 * the fractional offsets inside the anchor cells, its two corner points and its hide value. The
 * record can later be compared with the live object or written back to it. isChanged returns true
 * as soon as any one of the thirteen recorded values differs from the object's current value.
 */
package app.cell.comment;

import emo.interfaces.graphics.ISolidObject;

import java.awt.geom.Point2D;

class ShapeSnapshot {

    int startRow;

    int startColumn;

    int endRow;

    int endColumn;

    float startHorScale;

    float startVerScale;

    float endHorScale;

    float endVerScale;

    Point2D startPoint;

    Point2D endPoint;

    int hide;

    public ShapeSnapshot(ISolidObject o) {
        capture(o);
    }

    public boolean isChanged(ISolidObject o) {

        // Floats are compared by exact inequality, so even a tiny drift in a scale or coordinate
        // counts as a change.
        return
        // 行列锚点
            startRow != o.getStartRow() || startColumn != o.getStartColumn() || endRow != o.getEndRow()
                || endColumn != o.getEndColumn() ||   

                // 锚点内偏移比例
                startHorScale != o.getStartCellHorScale() || startVerScale != o.getStartCellVerScale()
                || endHorScale != o.getEndCellHorScale() || endVerScale != o.getEndCellVerScale() ||     

                // 位置，大小
                startPoint.getX() != o.getX() || startPoint.getY() != o.getY() || endPoint.getX() != o.getX2()
                || endPoint.getY() != o.getY2() ||      

                // 显隐属性
                hide != o.getHide() ? true : false;
    }

    private void capture(ISolidObject o) {
        startRow = o.getStartRow();
        startColumn = o.getStartColumn();
        endRow = o.getEndRow();
        endColumn = o.getEndColumn();

        startHorScale = o.getStartCellHorScale();
        startVerScale = o.getStartCellVerScale();
        endHorScale = o.getEndCellHorScale();
        endVerScale = o.getEndCellVerScale();
      
        startPoint = new Point2D.Float(o.getX(), o.getY());
        endPoint = new Point2D.Float(o.getX2(), o.getY2());

        hide = o.getHide();
    }
}
