package hu.jalmetra.aranyhomok.db.Bean;

/** An item of the side menu: title, icon, badge count and the action it runs. */
public class MyListItem {
    private String title;
    private int drawable, count;
    private Runnable runnable;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public int getDrawable() { return drawable; }
    public void setDrawable(int drawable) { this.drawable = drawable; }
    public int getCount() { return count; }
    public Runnable getRunnable() { return runnable; }
    public void setRunnable(Runnable runnable) { this.runnable = runnable; }
}
