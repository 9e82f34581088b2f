package emo.commonkit.spell.spelling;

/**
 * The class type of ControlSpelling.
 */
public class ControlSpelling {
}
