package emo.system.link.sheet;

import emo.doors.DocumentModel;
import emo.system.link.core.ClientLink;
import emo.system.link.core.LinkManager;
import emo.system.link.core.SourceLink;

/**
 * Keeps links right when sheets are copied or moved between documents. The pairs are (source
 * sheet index, target sheet index); the source links on a copied sheet are offered by the target
 * too, and those on a moved sheet go to the target.
 */
public final class SheetLinkSync {

    private SheetLinkSync() {
    }

    public static void copyLinks(DocumentModel from, DocumentModel to, int[] pairs) {
        transfer(from, to, pairs, false);
    }

    public static void moveLinks(DocumentModel from, DocumentModel to, int[] pairs) {
        transfer(from, to, pairs, true);
    }

    private static void transfer(DocumentModel from, DocumentModel to, int[] pairs, boolean move) {
        LinkManager src = from == null ? null : from.getLinkManager();
        LinkManager dst = to == null ? null : to.getLinkManager();
        if (src == null || dst == null || pairs == null) {
            return;
        }
        for (emo.system.link.source.LinkSource s : LinkManager.getLinks(from.getAppContext())) {
            if (!(s instanceof SourceLink) || src.findRegistered((SourceLink) s) != s) {
                continue;
            }
            for (int i = 0; i + 1 < pairs.length; i += 2) {
                if (s.getSheetIndex() == pairs[i]) {
                    SourceLink copy = move ? (SourceLink) s : (SourceLink) s.clone();
                    copy.setSheetIndex(pairs[i + 1]);
                    copy.setDocument(to);
                    for (ClientLink c : src.getClients((SourceLink) s)) {
                        dst.addClient(copy, c);
                    }
                    dst.addSource(copy);
                    if (move) {
                        src.removeSource((SourceLink) s);
                        break;
                    }
                }
            }
        }
    }
}
