package app.clip;

import app.base.layout.cell.Element2;
import app.text.cell.CellNode;

/**
 * Clip undo.
 */
public class ClipUndo {

    private Element2 element2;
    private CellNode cellNode;

    public ClipUndo(Element2 element2, CellNode cellNode, int n) {
        this.element2 = element2;
        this.cellNode = cellNode;
    }
}
