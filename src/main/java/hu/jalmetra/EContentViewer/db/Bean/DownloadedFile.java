package hu.jalmetra.EContentViewer.db.Bean;

/** An image file downloaded for a content page. */
public class DownloadedFile {
    private int contentId;
    private String imgPath;

    public int getContentId() { return contentId; }
    public void setContentId(int contentId) { this.contentId = contentId; }
    public String getImgPath() { return imgPath; }
    public void setImgPath(String imgPath) { this.imgPath = imgPath; }
}
