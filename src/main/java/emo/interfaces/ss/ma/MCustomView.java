package emo.interfaces.ss.ma;

/**
 * The m custom view class as the scripting and drawing layers see it; it keeps the values it is
 * given.
 */
public interface MCustomView {
}
