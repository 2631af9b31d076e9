package hu.jalmetra.aranyhomok;

import org.json.JSONObject;

import java.util.List;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.db.Bean.PushChannel;
import hu.jalmetra.EContentViewer.db.Conn;

/** The app's server calls: push channels (registered with the stored push token) and the rated pages. Network: call off the UI thread. */
public class MyConn {

    /** The channels the server offers, or null when it fails. */
    public static List<PushChannel> getAllPushChannels() {
        return Conn.list("push/channels", o -> {
            PushChannel channel = new PushChannel();
            channel.setId(o.getInt("id"));
            channel.setName(o.getString("name"));
            return channel;
        });
    }

    public static boolean registerToChannel(PushChannel channel, String lang) {
        return push("push/register", channel, lang);
    }

    public static boolean unRegisterToChannel(PushChannel channel, String lang) {
        return push("push/unregister", channel, lang);
    }

    private static boolean push(String path, PushChannel channel, String lang) {
        try {
            String token = MyPreferences.getGCMToken(ApplicationContext.getAppContext());
            return new JSONObject(Conn.post(path, "token", token, "channel", channel.getId(), "lang", lang)).optBoolean("success");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** The JSON array of the page ids rated with this device's token, or null when the server fails. */
    public static String getRatedPages() {
        try {
            return Conn.get("rated" + Conn.query("token", MyPreferences.getGCMToken(ApplicationContext.getAppContext())));
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }
}
