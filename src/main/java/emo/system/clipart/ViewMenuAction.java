package emo.system.clipart;

import emo.ebeans.data.Methods;

/** Base of the view menu handler. */
public class ViewMenuAction extends Methods {
}
