package emo.commonkit.spell.thesaurus;

/**
 * The class type of ThesaurusKit.
 */
public class ThesaurusKit {
    private Object session;

    public Object getSession() {
        return session;
    }

    public void freeThesaurus() {
    }
}
