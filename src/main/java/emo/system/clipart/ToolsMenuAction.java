package emo.system.clipart;

import emo.ebeans.data.Methods;

/** Base of the tools menu handler. */
public class ToolsMenuAction extends Methods {
}
