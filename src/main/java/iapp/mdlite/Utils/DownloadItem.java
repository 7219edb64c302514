package iapp.mdlite.Utils;

/**
 * One post picked for download: the name its file is saved under, its caption, the post's image
 * and video URLs, its type ("image" or "video") and the URL that is downloaded.
 */
public class DownloadItem {

    /**
     * This is the name the downloaded file is saved under.
     */
    private final String fileName;
    private final String caption;
    private final String imageUrl;
    private final String videoUrl;
    private final String type;
    private final String mediaUrl;

    /**
     * Arguments are stored exactly as passed, with no checks. Per the class comment, type is
     * "image" or "video".
     */
    public DownloadItem(String fileName, String caption, String imageUrl, String videoUrl, String type, String mediaUrl) {
        this.fileName = fileName;
        this.caption = caption;
        this.imageUrl = imageUrl;
        this.videoUrl = videoUrl;
        this.type = type;
        this.mediaUrl = mediaUrl;
    }

    public String getFileName() {
        return fileName;
    }
}
