package emo.interfaces.ss.ma;

/**
 * The interface type of ConditionSpec.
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
