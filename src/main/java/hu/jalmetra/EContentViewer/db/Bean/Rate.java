package hu.jalmetra.EContentViewer.db.Bean;

import java.util.ArrayList;
import java.util.List;

/** The photos a user attached to the rating of an item (id + item type); the list is mutable. */
public class Rate {
    private final int id;
    private final String type;
    private final List<String> photos;

    public Rate(int id, String type, List<String> photos) {
        this.id = id;
        this.type = type;
        this.photos = photos == null ? new ArrayList<>() : new ArrayList<>(photos);
    }

    public int getId() { return id; }
    public String getType() { return type; }
    public List<String> getPhotos() { return photos; }
}
