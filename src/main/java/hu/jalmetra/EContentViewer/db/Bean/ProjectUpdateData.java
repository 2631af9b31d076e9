/*
 * Holds one element of the server's project update answer, filled by Conn.checkProjectsUpdate from
 * the keys id, version, updateable, max_framework_on_market, size and update_messages. Optional
 * keys that are absent leave 0 or false, and the messages map is empty rather than null when the
 * answer carries none.
 */
package hu.jalmetra.EContentViewer.db.Bean;

import java.util.Map;

/** The server's answer about one project: whether a newer content package exists. */
public class ProjectUpdateData {
    private int id, version, maxFrameworkOnMarket;
    private boolean updateable;
    private long size;
    private Map<String, String> updateMessages;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getVersion() { return version; }
    public void setVersion(int version) { this.version = version; }
    public boolean isUpdateable() { return updateable; }
    public void setUpdateable(boolean updateable) { this.updateable = updateable; }
    public int getMaxFrameworkOnMarket() { return maxFrameworkOnMarket; }
    public void setMaxFrameworkOnMarket(int maxFrameworkOnMarket) { this.maxFrameworkOnMarket = maxFrameworkOnMarket; }
    /** In KB. */
    public long getSize() { return size; }
    public void setSize(long size) { this.size = size; }
    /** Keyed by language. */
    public Map<String, String> getUpdateMessages() { return updateMessages; }
    /**
     * Stores the map as given, and the getter hands out that same instance.
     */
    public void setUpdateMessages(Map<String, String> updateMessages) { this.updateMessages = updateMessages; }
}
