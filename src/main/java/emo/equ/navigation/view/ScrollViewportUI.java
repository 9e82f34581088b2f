package emo.equ.navigation.view;

/**
 * The scroll viewport ui of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class ScrollViewportUI {
}
