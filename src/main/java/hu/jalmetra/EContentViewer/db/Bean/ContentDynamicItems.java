package hu.jalmetra.EContentViewer.db.Bean;

/** A category offered by a dynamic list page; isDefault marks the ones selected when the page opens. */
public class ContentDynamicItems {
    private int contentId, categoryId;
    private boolean isDefault;

    public int getContentId() { return contentId; }
    public void setContentId(int contentId) { this.contentId = contentId; }
    public int getCategoryId() { return categoryId; }
    public void setCategoryId(int categoryId) { this.categoryId = categoryId; }
    public boolean getIsDefault() { return isDefault; }
    public void setIsDefault(boolean isDefault) { this.isDefault = isDefault; }
}
