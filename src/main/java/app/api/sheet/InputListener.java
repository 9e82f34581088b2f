package app.api.sheet;

import app.input.SheetView;

import java.util.EventListener;

/**
 * Told when the selected entry of a cell's input list changes.
 */
public interface InputListener extends EventListener {

    void onSelectionChange(SheetView view, int index);
}
