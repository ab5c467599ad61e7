package cn.renridex.streamer.models;

/** One address of the address list: its URL, kind (camera, dtalkback, ...), publish or request, camera number, active. */
public class UrlModel {
    private String url;
    private String type;
    private String mode;
    private int number;
    private boolean active;

    public String getUrl() { return url; }
    public String getType() { return type; }
    public String getMode() { return mode; }
    public int getNumber() { return number; }
    public boolean getActive() { return active; }

    @Override
    public String toString() {
        return number + " " + mode + " " + type + " " + url + (active ? " (active)" : "");
    }
}
