/*
 * Contract for an object that applies a FormatOptions set within an application context and
 * reports the options it holds.
 */
package app.conditional;

import emo.system.AppContext;

public interface FormatOptionsListener {
   void applyOptions(AppContext context, FormatOptions options);

   FormatOptions getOptions();
}
