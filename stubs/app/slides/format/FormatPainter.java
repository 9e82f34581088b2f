package app.slides.format;

import app.slides.model.PresentationModel;
import app.slides.view.ObjectPane;
import emo.interfaces.graphics.ISolidObject;

/**
 * Stand-in for the slides program, which this project does not hold: FormatPainter keeps the state callers
 * set and answers from it; it does no work of that host.
 */
public class FormatPainter {
    public static void pickFormat(PresentationModel model, ObjectPane cthost, ISolidObject[] objs) {
    }
}
