package emo.commonkit.spell.spelling;

/**
 * Stand-in for the spelling and thesaurus service, which this program lacks: the control spelling
 * class keeps what it is given.
 */
public class ControlSpelling {
}
