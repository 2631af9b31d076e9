package hu.jalmetra.EContentViewer.db.Bean;

/** A file of the project package (path relative to the project's directory), e.g. a category icon. */
public class File {
    private int id, contentCategoryId;
    private String lang, path;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getLang() { return lang; }
    public void setLang(String lang) { this.lang = lang; }
    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public int getContentCategoryId() { return contentCategoryId; }
    public void setContentCategoryId(int contentCategoryId) { this.contentCategoryId = contentCategoryId; }
}
