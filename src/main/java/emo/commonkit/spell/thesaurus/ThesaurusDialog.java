package emo.commonkit.spell.thesaurus;

/**
 * Stand-in for the spelling and thesaurus service, which this program lacks: the thesaurus dialog
 * class keeps what it is given.
 */
public class ThesaurusDialog {
}
