package emo.interfaces.ss.ma;

/**
 * The class type of MCustomView.
 */
public class MCustomView {
}
