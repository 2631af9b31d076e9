package hu.jalmetra.aranyhomok;

import java.util.ArrayList;

import hu.jalmetra.EContentViewer.db.Conn;

/** Parses the server's messages. */
public class MessageParser {

    /** The page ids of MyConn.getRatedPages(); empty when it is null or malformed. */
    public static ArrayList<Integer> getRatedPages(String json) {
        return Conn.ints(json);
    }
}
