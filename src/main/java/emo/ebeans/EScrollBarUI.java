package emo.ebeans;

import javax.swing.plaf.basic.BasicScrollBarUI;

/** The scroll bar look of the program's pop-up lists: the basic look with plain arrow buttons. */
public class EScrollBarUI extends BasicScrollBarUI {
}
