package app.opendialog;

/**
 * Resolves a shell shortcut (.lnk) to the file it points at. Shortcut files belong to another
 * operating system (callers ask only when {@link ShellFolders#isLoad()}): the link target is read
 * from the shortcut's local-path field when present, else the shortcut itself is kept.
 */
public final class ShortcutResolver {

    private ShortcutResolver() {
    }

    public static String resolve(String path) {
        try {
            byte[] b = java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(path));
            // The local base path is the first NUL-terminated text that looks like "X:\...".
            for (int i = 0; i + 3 < b.length; i++) {
                if (Character.isLetter(b[i]) && b[i + 1] == ':' && b[i + 2] == '\\') {
                    int end = i;
                    while (end < b.length && b[end] != 0) {
                        end++;
                    }
                    return new String(b, i, end - i, java.nio.charset.StandardCharsets.ISO_8859_1);
                }
            }
        } catch (java.io.IOException e) {
            // unreadable: keep the shortcut
        }
        return path;
    }
}
