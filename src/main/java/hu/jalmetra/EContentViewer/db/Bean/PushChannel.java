package hu.jalmetra.EContentViewer.db.Bean;

import java.io.Serializable;

/** A push notification channel offered by the content server. */
public class PushChannel implements Serializable {
    private int id;
    private String name;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
}
