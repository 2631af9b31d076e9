/*
 * Holds an answer's text and its isTrue flag, both fixed in the constructor, with no setters.
 */
package hu.jalmetra.EContentViewer.db.Bean;

public class Answer {

    private final String text;
    private final boolean isTrue;

    public Answer(String text, boolean isTrue) {
        this.text = text;
        this.isTrue = isTrue;
    }

    public String getText() { return text; }
    public boolean isTrue() { return isTrue; }
}
