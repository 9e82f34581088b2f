package app.file.dialog.remote;

import emo.system.AppContext;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Fetches an FTP address typed in a file dialog: a file is downloaded to the temporary folder and
 * its local path given; a folder address (ending in "/") is given back as it is, for the dialog to
 * show.
 */
public class FtpSupport {

    private FtpSupport() {
    }

    /** The local copy of the file at the ftp:// address, or the address of a folder; null when it can't be read. */
    public static String openFtpPath(AppContext context, String url, Object session) {
        if (url.endsWith("/")) {
            return url;
        }
        try (InputStream in = new URL(url).openStream()) {
            String name = url.substring(url.lastIndexOf('/') + 1);
            File local = new File(System.getProperty("java.io.tmpdir"), name.isEmpty() ? "ftp-download" : name);
            Files.copy(in, local.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return local.getPath();
        } catch (Exception e) {
            return null;
        }
    }
}
