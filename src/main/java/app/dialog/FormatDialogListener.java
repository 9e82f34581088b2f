package app.dialog;

import app.style.FormatBuilder;

/**
 * What a format dialog reports to: it gives the format the dialog starts from and takes the
 * format the user confirmed.
 */
public interface FormatDialogListener {

    /** The format the dialog shows first. */
    FormatBuilder createFormat();

    /** Applies the confirmed format. */
    void applyFormat(FormatBuilder builder);
}
