package emo.commonkit.spell.thesaurus;

/**
 * Stand-in for the spelling and thesaurus service, which this program lacks: the thesaurus kit
 * class keeps what it is given.
 */
public class ThesaurusKit {
    private boolean session;

    public boolean getSession() {
        return session;
    }

    public void freeThesaurus() {
    }
}
