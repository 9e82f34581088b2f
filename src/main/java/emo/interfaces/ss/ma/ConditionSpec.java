package emo.interfaces.ss.ma;

/**
 * The condition spec interface as the scripting and drawing layers see it; it keeps the values it
 * is given.
 */
public interface ConditionSpec {
    default String getAltFormula() {
        return null;
    }

    default String getFormula() {
        return null;
    }

    default void setAltFormula(String text) {
    }

    default void setFormula(String text) {
    }
}
