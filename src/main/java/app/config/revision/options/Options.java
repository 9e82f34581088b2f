package app.config.revision.options;

/**
 * The fixed choices of the revision highlight dialog (message keys): which revisions by time, and
 * by whom; the document's authors are listed after the author choices.
 */
public class Options {

    public static final String[] TIME_ITEMS = {"revision.time.sinceSave", "revision.time.all",
        "revision.time.notReviewed", "revision.time.sinceDate"};
    public static final String[] AUTHOR_ITEMS = {"revision.author.everyone", "revision.author.notMe"};
}
