/*
 * Keeps twelve shared style states in static fields, one of them tracked as the active state.
 * ensureModes builds the whole set on its first call. getMode makes the state for a numeric index
 * the active one, resets it and returns it. Because the fields are static, every caller shares the
 * same instances.
 */
package app.conditional;

import app.style.CellStyle;

public class ModeState extends CellStyle {
   public static ModeState active;
   public static ModeState selectMode;
   public static ModeState pointMode;
   public static ModeState lineMode;
   public static ModeState rectMode;
   public static ModeState fillMode;
   public static ModeState zoomMode;
   public static ModeState pageMode;
   public static ModeState textMode;
   public static ModeState dragMode;
   public static ModeState rangeMode;
   public static ModeState defaultMode;

   public ModeState(Object owner) {
      super(owner);
   }

   public static void ensureModes(Object owner) {
      // Only the first call creates the states. Later calls with a different owner keep the
      // instances built for the first owner.
      if (active == null) {
         active = new ModeState(owner);
         selectMode = new ModeState(owner);
         pointMode = new ModeState(owner);
         lineMode = new ModeState(owner);
         rectMode = new ModeState(owner);
         fillMode = new ModeState(owner);
         zoomMode = new ModeState(owner);
         pageMode = new ModeState(owner);
         textMode = new ModeState(owner);
         dragMode = new ModeState(owner);
         rangeMode = new ModeState(owner);
         defaultMode = new ModeState(owner);
      }
   }

   // Makes the shared state for the index the active one and resets it
   public static CellStyle getMode(Object owner, int index) {
      ensureModes(owner);
      // Indexes 1 to 9 pick a state. For example, index 4 makes rectMode active. Index 0 and any
      // other value, such as 12, keep the current active state.
      switch (index) {
         case 0:
            active = active;
            break;
         case 1:
            active = selectMode;
            break;
         case 2:
            active = pointMode;
            break;
         case 3:
            active = lineMode;
            break;
         case 4:
            active = rectMode;
            break;
         case 5:
            active = fillMode;
            break;
         case 6:
            active = zoomMode;
            break;
         case 7:
            active = pageMode;
            break;
         case 8:
            active = textMode;
            break;
         case 9:
            active = dragMode;
            break;
         default:
            active = active;
      }

      // The chosen state is reset on every call, even when it was already active.
      active.reset();
      return active;
   }
}
