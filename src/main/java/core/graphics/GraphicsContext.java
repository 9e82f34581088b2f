package core.graphics;

import emo.sheet.SheetTable;
import java.awt.Graphics2D;

/**
 * What a workbook paints with: the workbook and the graphics in use.
 */
public class GraphicsContext {

    private final SheetTable book;
    private Graphics2D graphics;

    public GraphicsContext(SheetTable book) {
        this.book = book;
    }

    public SheetTable getBook() { return book; }
    public Graphics2D getGraphics() { return graphics; }
    public void setGraphics(Graphics2D graphics) { this.graphics = graphics; }
}
