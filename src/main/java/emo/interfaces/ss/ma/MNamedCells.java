package emo.interfaces.ss.ma;

/**
 * The m named cells class as the scripting and drawing layers see it; it keeps the values it is
 * given.
 */
public interface MNamedCells {
}
