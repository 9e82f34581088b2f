package app.shape.mediator;

import app.media.paste.ColorFilter;
import emo.interfaces.graphics.ISolidObject;

/**
 * Class paste filter used by the sheet program.
 */
public class PasteFilter {
    public static void apply(ISolidObject iSolidObject, ColorFilter colorFilter) {
    }
}
