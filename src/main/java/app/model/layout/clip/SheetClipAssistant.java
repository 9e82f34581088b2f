package app.model.layout.clip;

import app.model.assist.AssistantInterface;
import app.model.media.clip.ClipCell;

/**
 * The assistant of a clip taken from a sheet: the grid of clip cells.
 */
public class SheetClipAssistant implements AssistantInterface {

    private ClipCell[][] cells;

    public SheetClipAssistant(ClipCell[][] cells) {
        this.cells = cells;
    }

    public ClipCell[][] getCells() {
        return cells;
    }
}
