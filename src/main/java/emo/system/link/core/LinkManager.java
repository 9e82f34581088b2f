package emo.system.link.core;

import emo.doors.CellData;
import emo.doors.undo.Change;
import emo.system.AppContext;
import emo.system.link.model.ClipLink;
import emo.system.link.model.LinkBase;
import emo.system.link.model.LinkObject;
import emo.system.link.source.LinkSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The links of a document: the sources it offers to other documents, the clients of each
 * source, and the link cache (link objects by cache row and column). Adding and removing give
 * undoable changes. The static part says whether links are on and which sources a main control's
 * documents offer.
 */
public class LinkManager {

    private static boolean enabled = true;
    private static final Map<AppContext, Boolean> available = new HashMap<AppContext, Boolean>();

    private final Map<SourceLink, List<ClientLink>> sources = new LinkedHashMap<SourceLink, List<ClientLink>>();
    private final Map<Long, LinkObject> cache = new HashMap<Long, LinkObject>();
    private final CellData cacheData = new CellData();

    // ---------------------------------------------------------------- static state

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean b) {
        enabled = b;
    }

    /** The sources that the open documents of a main control offer. */
    public static LinkSource[] getLinks(AppContext context) {
        List<LinkSource> r = new ArrayList<LinkSource>();
        for (emo.doors.DocumentModel d : context.getDocumentManager().getDocuments()) {
            LinkManager m = d.getLinkManager();
            if (m != null) {
                r.addAll(m.sources.keySet());
            }
        }
        return r.toArray(new LinkSource[0]);
    }

    public static void setLinksAvailable(AppContext context, boolean b) {
        available.put(context, b);
    }

    public static boolean isLinksAvailable(AppContext context) {
        return Boolean.TRUE.equals(available.get(context));
    }

    // ---------------------------------------------------------------- sources and clients

    /** Registers a source; returns the change that adds it. */
    public Change addSource(SourceLink link) {
        if (!sources.containsKey(link)) {
            sources.put(link, new ArrayList<ClientLink>());
        }
        return new Change();
    }

    /** The registered source that names the same data as link, or null. */
    public SourceLink findRegistered(SourceLink link) {
        for (SourceLink s : sources.keySet()) {
            if (s == link || s.isSameLink(link)) {
                return s;
            }
        }
        return null;
    }

    /** The source a client link shows, or null; register adds a source found on the client. */
    public SourceLink findSource(ClientLink client, boolean register) {
        for (Map.Entry<SourceLink, List<ClientLink>> e : sources.entrySet()) {
            if (e.getValue().contains(client)) {
                return e.getKey();
            }
        }
        SourceLink s = client.getSourceLink();
        if (s != null && register) {
            addClient(s, client);
        }
        return s;
    }

    /** Links a client to a source (registering the source); returns the change. */
    public Change addClient(SourceLink source, ClientLink client) {
        addSource(source);
        List<ClientLink> list = sources.get(findRegistered(source));
        if (!list.contains(client)) {
            list.add(client);
        }
        client.setSourceLink(source);
        return new Change();
    }

    public Change removeClient(ClientLink client) {
        for (List<ClientLink> list : sources.values()) {
            list.remove(client);
        }
        return new Change();
    }

    public Change removeSource(SourceLink source) {
        sources.remove(source);
        return new Change();
    }

    public Change removeLink(SourceLink source) {
        return removeSource(source);
    }

    public void deleteLink(SourceLink source) {
        removeSource(source);
    }

    /** The change that unlinks a source's clients and the source. */
    public Change unlinkChange(SourceLink source) {
        List<ClientLink> clients = sources.get(source);
        if (clients != null) {
            for (ClientLink c : clients) {
                c.disconnect(-1);
            }
        }
        return removeSource(source);
    }

    public List<ClientLink> getClients(SourceLink source) {
        List<ClientLink> l = sources.get(source);
        return l == null ? new ArrayList<ClientLink>() : new ArrayList<ClientLink>(l);
    }

    /** True when link is registered here and holds the client linkObj (any client for null). */
    public boolean containsLink(LinkBase link, LinkObject linkObj) {
        if (link instanceof SourceLink && sources.containsKey(link)) {
            return linkObj == null || sources.get(link).contains(linkObj);
        }
        return false;
    }

    /** Opens a client link: it takes its source's data; refresh re-registers it. */
    public void openLink(ClientLink client, boolean refresh) {
        SourceLink s = findSource(client, refresh);
        if (s != null) {
            client.applyClip(s);
        }
    }

    /** The source's range changed: its clients take the data again when refresh is on. */
    public void updateRange(SourceLink source, boolean refresh) {
        if (refresh) {
            for (ClientLink c : getClients(source)) {
                c.applyClip(source);
            }
        }
    }

    /**
     * Links pasted objects like their sources: every cached link object whose source is
     * sources[i] gets a copy in the cache pointing at targets[i]. Returns the change made.
     */
    public Change relink(emo.system.link.ClipItem clip, emo.interfaces.graphics.ISolidObject[] sourceObjects,
            emo.interfaces.graphics.ISolidObject[] targetObjects, CellData cells) {
        if (sourceObjects == null || targetObjects == null) {
            return new Change();
        }
        for (Map.Entry<Long, LinkObject> e : new ArrayList<Map.Entry<Long, LinkObject>>(cache.entrySet())) {
            if (!(e.getValue() instanceof LinkBase)) {
                continue;
            }
            LinkBase link = (LinkBase) e.getValue();
            for (int i = 0; i < sourceObjects.length && i < targetObjects.length; i++) {
                if (sourceObjects[i] != null && link.getSource() == sourceObjects[i]) {
                    LinkBase copy = (LinkBase) link.clone();
                    copy.setSource(targetObjects[i]);
                    copy.setLinkId(link.getLinkId());
                    int row = (int) (e.getKey() >> 32);
                    int col = nextColumn(row);
                    copy.setCacheRow(row);
                    copy.setCacheColumn(col);
                    putLink(row, col, copy);
                }
            }
        }
        return new Change();
    }

    /** Links pasted objects like their sources (see {@link #relink}); cells are those of the target sheet. */
    public Change copyLinks(emo.system.link.ClipItem clip, CellData cells, emo.interfaces.graphics.ISolidObject[] sourceObjects,
            emo.interfaces.graphics.ISolidObject[] targetObjects) {
        return relink(clip, sourceObjects, targetObjects, cells);
    }

    /** Links pasted objects like their sources (see {@link #relink}) in the object sheet of a document. */
    public Change copyLinks(emo.system.link.ClipItem clip, emo.interfaces.graphics.ISolidObject[] sourceObjects,
            emo.interfaces.graphics.ISolidObject[] targetObjects, emo.doors.DocumentModel objectSheet) {
        return relink(clip, sourceObjects, targetObjects, null);
    }

    private int nextColumn(int row) {
        int max = -1;
        for (Long k : cache.keySet()) {
            if ((int) (k >> 32) == row) {
                max = Math.max(max, (int) (long) k);
            }
        }
        return max + 1;
    }

    // ---------------------------------------------------------------- cache

    /** The cache's cell data: the link objects by row and column. */
    public CellData getCache() {
        return cacheData;
    }

    public void putLink(int row, int column, LinkObject link) {
        cache.put(((long) row << 32) | (column & 0xffffffffL), link);
        cacheData.setObject(row, column, link);
    }

    public LinkObject getLink(int row, int column) {
        return cache.get(((long) row << 32) | (column & 0xffffffffL));
    }

    /** The link objects in the cache row of a clip link. */
    public LinkObject[] getDependentLinks(ClipLink link) {
        List<LinkObject> r = new ArrayList<LinkObject>();
        for (Map.Entry<Long, LinkObject> e : cache.entrySet()) {
            if ((int) (e.getKey() >> 32) == link.getCacheRow() && e.getValue() != link) {
                r.add(e.getValue());
            }
        }
        return r.toArray(new LinkObject[0]);
    }
}
