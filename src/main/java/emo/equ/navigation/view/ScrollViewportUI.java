package emo.equ.navigation.view;

/**
 * The class type of ScrollViewportUI.
 */
public class ScrollViewportUI {
}
