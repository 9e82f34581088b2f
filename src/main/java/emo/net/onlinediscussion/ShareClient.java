package emo.net.onlinediscussion;

/**
 * Stand-in for the share client of a shared workbook: a program that joined a shared workbook
 * sends its edit messages through the same relay link as the server side ({@link ShareServer}).
 */
public class ShareClient {

    private static ShareClient shared;

    public static synchronized ShareClient instance(Object frame) {
        if (shared == null) {
            shared = new ShareClient();
        }
        return shared;
    }

    /** Sends an edit message of the book to the other programs sharing it. */
    public void sentMacro(String bookId, String payload, Object uid) {
        ShareServer.instance(null).deliverToAll(bookId, payload, uid);
    }
}
