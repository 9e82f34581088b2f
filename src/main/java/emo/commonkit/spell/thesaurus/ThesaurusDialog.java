package emo.commonkit.spell.thesaurus;

/**
 * The class type of ThesaurusDialog.
 */
public class ThesaurusDialog {
}
