package app.slides.align;

import app.slides.view.SlideDocument;

/**
 * Stand-in for the slides program, which this project does not hold: AlignmentHelper keeps the state callers
 * set and answers from it; it does no work of that host.
 */
public class AlignmentHelper {
    SlideDocument doc;

    public AlignmentHelper() {
    }

    public AlignmentHelper(SlideDocument doc) {
        this.doc = doc;
    }

    public void alignLeft(Object frame) {
    }

    public void alignCenter(Object frame) {
    }

    public void alignRight(Object frame) {
    }
}
