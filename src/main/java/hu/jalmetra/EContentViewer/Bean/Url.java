package hu.jalmetra.EContentViewer.Bean;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** A link of a sight: {"url", "label", "type"} (type 20 facebook, 80 web, 100 tickets, 110 opening hours). */
public class Url {

    public String url, label;
    public int type;

    public Url(JSONObject o) {
        url = o.isNull("url") ? null : o.optString("url");
        label = o.isNull("label") ? null : o.optString("label");
        type = o.optInt("type");
    }

    public static List<Url> getUrlsByType(List<Url> urls, int type) {
        List<Url> result = new ArrayList<>();
        for (Url u : urls) if (u.type == type) result.add(u);
        return result;
    }
}
