package emo.net.onlinediscussion;

/**
 * Stand-in for the share client of a shared workbook: a program that joined a shared workbook
 * sends its edit messages through the same relay link as the server side ({@link ShareServer}).
 */
public class ShareClient {

    /** The owner window of the program that sends. */
    private final Object frame;

    private ShareClient(Object frame) {
        this.frame = frame;
    }

    public static ShareClient instance(Object frame) {
        return new ShareClient(frame);
    }

    /** Sends an edit message of the book to the other programs sharing it. */
    public void sentMacro(String bookId, String payload, Object uid) {
        ShareServer.instance(frame).deliverToAll(bookId, payload, uid);
    }
}
