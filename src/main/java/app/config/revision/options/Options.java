package app.config.revision.options;

/**
 * The fixed choices of the revision highlight dialog: which revisions by time (not yet reviewed,
 * all: the two modes RevisionTracker knows), and by whom; the document's authors are listed after
 * the author choices.
 */
public class Options {

    public static final String[] TIME_ITEMS = {"\u5c1a\u672a\u5ba1\u9605", "\u5168\u90e8"};
    public static final String[] AUTHOR_ITEMS = b.ui.revision.text.RevisionFilterText.authorOptions;
}
