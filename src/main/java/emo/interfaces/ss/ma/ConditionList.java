package emo.interfaces.ss.ma;

/**
 * The condition list interface as the scripting and drawing layers see it; it keeps the values it
 * is given.
 */
public interface ConditionList {
}
