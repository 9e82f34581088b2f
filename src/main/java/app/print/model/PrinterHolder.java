/*
 * Declares a holder of a native handle and the PageModel it exposes.
 */
package app.print.model;

public interface PrinterHolder {
    Object getNative();

    PageModel getPageModel();
}
