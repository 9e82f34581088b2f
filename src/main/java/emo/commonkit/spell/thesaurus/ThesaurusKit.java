package emo.commonkit.spell.thesaurus;

/**
 * The class type of ThesaurusKit.
 */
public class ThesaurusKit {
    private boolean session;

    public boolean getSession() {
        return session;
    }

    public void freeThesaurus() {
    }
}
