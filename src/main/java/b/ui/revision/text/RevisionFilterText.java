package b.ui.revision.text;

/**
 * Message keys of the revision filter: the fixed author choices offered before the author names.
 * Entry 0 shows the changes of everyone, entry 1 those of everyone except the current user.
 */
public class RevisionFilterText {

    public static final String[] authorOptions = {
        "revision.filter.author.everyone", "revision.filter.author.everyoneButMe"
    };

    private RevisionFilterText() {
    }
}
