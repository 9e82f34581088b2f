package app.file.dialog.remote;

/**
 * Class ftp support used by the sheet program.
 */
public class FtpSupport {
}
