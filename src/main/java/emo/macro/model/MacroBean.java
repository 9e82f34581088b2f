package emo.macro.model;

/**
 * The class type of MacroBean.
 */
public class MacroBean {
}
