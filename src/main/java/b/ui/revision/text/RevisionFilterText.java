package b.ui.revision.text;

/**
 * The labels of the revision filter: the fixed author choices offered before the author names.
 * Entry 0 shows the changes of everyone, entry 1 those of everyone except the current user.
 */
public class RevisionFilterText {

    public static final String[] authorOptions = {
        "\u6bcf\u4e2a\u4eba", "\u9664\u6211\u4e4b\u5916\u7684\u6bcf\u4e2a\u4eba"
    };

    private RevisionFilterText() {
    }
}
