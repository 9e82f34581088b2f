package app.slides.align;

import app.slides.view.SlideDocument;

/**
 * Class alignment helper used by the sheet program.
 */
public class AlignmentHelper {
    SlideDocument slideDocument;

    public AlignmentHelper() {
    }

    public AlignmentHelper(SlideDocument slideDocument) {
        this.slideDocument = slideDocument;
    }
}
