package hu.jalmetra.EContentViewer.Bean;

/** A town with its position; used for events and (as sight cities) for sights. Equal by name. */
public class EventCity {
    private int id;
    private String name;
    private double latitude, longitude;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public double getLatitude() { return latitude; }
    public void setLatitude(double latitude) { this.latitude = latitude; }
    public double getLongitude() { return longitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }

    @Override
    public boolean equals(Object o) { return o instanceof EventCity && String.valueOf(name).equals(((EventCity) o).name); }

    @Override
    public int hashCode() { return String.valueOf(name).hashCode(); }
}
