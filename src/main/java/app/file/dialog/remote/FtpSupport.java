package app.file.dialog.remote;

/**
 * Stand-in for an FTP service, which this project does not hold: FtpSupport keeps the state callers
 * set and answers from it; it does no work of that host.
 */
public class FtpSupport {
}
