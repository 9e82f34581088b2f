package app.writer.merge.data;

import app.text.view.DocumentView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the mail-merge engine of the word processor, a host program that this project
 * doesn't hold: it takes the recipient records handed to it (the last element is the checked
 * flag of each record) and keeps them for the merge.
 */
public class MergeHandler {

    private final List<Object> recipients = new ArrayList<>();
    private DocumentView view;

    /** Takes the recipients chosen for the merge into the view's document. */
    public void applyRecipients(DocumentView view, List recipients) {
        this.view = view;
        this.recipients.clear();
        this.recipients.addAll(recipients);
    }

    /** The records last handed over. */
    public List<Object> getRecipients() {
        return recipients;
    }

    /** The count of records checked for the merge (0 when none were handed over). */
    public int getCheckedCount() {
        if (recipients.isEmpty() || !(recipients.get(recipients.size() - 1) instanceof boolean[])) {
            return 0;
        }
        int n = 0;
        for (boolean b : (boolean[]) recipients.get(recipients.size() - 1)) {
            if (b) {
                n++;
            }
        }
        return n;
    }

    public DocumentView getView() {
        return view;
    }
}
