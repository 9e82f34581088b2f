package emo.interfaces.ss.ma;

/**
 * The text format interface as the scripting and drawing layers see it; it keeps the values it is
 * given.
 */
public interface TextFormat {
}
