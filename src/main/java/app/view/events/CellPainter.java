/*
 * Contract for drawing an item into a cell area of a container, and for showing a dropdown for an
 * item at a given position.
 */
package app.view.events;

import emo.system.AppContext;

import java.awt.Container;

public interface CellPainter {
   void paintCell(AppContext context, Container container, Object item, int x, int y, int width, int height);

   void showDropdown(Object item, int x, int y);
}
