package emo.interfaces.ss.ma;

/**
 * The interface type of ConditionList.
 */
public interface ConditionList {
}
