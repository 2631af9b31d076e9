/*
 * Holder for one category: its id, language, display name and group number, filled through
 * setters. Its ints stay 0 and its strings null until set.
 */
package hu.jalmetra.EContentViewer.db.Bean;

/** A category of list items, shown in the category filter dialog. */
public class ContentCategory {
    private int id, categoryGroup;
    private String lang, name;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getLang() { return lang; }
    public void setLang(String lang) { this.lang = lang; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getCategoryGroup() { return categoryGroup; }
    public void setCategoryGroup(int categoryGroup) { this.categoryGroup = categoryGroup; }
}
