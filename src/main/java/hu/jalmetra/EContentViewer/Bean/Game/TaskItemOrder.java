/*
 * TaskItemOrder keeps the question and wraps each listed string in an OrderItem that remembers its
 * index in the array.
 */
package hu.jalmetra.EContentViewer.Bean.Game;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The pack lists the items in their right order. */
public class TaskItemOrder {

    private final String question;
    private final List<OrderItem> items = new ArrayList<>();

    TaskItemOrder(JSONObject o) throws JSONException {
        question = o.getString("question");
        JSONArray a = o.getJSONArray("items");
        // position is the array index; for example, items ["b","a"] give b position 0 and a
        // position 1.
        for (int i = 0; i < a.length(); i++) items.add(new OrderItem(a.getString(i), i));
    }

    public String getQuestion() { return question; }
    public List<OrderItem> getItems() { return items; }

    public static class OrderItem implements Comparable<OrderItem> {
        private final String text;
        private final int position;

        OrderItem(String text, int position) {
            this.text = text;
            this.position = position;
        }

        public String getText() { return text; }

        @Override
        public int compareTo(OrderItem o) { return Integer.compare(position, o.position); }
    }
}
