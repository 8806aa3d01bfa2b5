package cn.com.selrilio.busexam.data;

/**
 * 播放记录: status "0" none, "1" waiting, "2" loading, "3" done; deleteStatus bit 1 hides it from
 * the downloaded tab, bit 2 from the recent tab; downloadSize is the download percent.
 */
public class HistoryItem {
    public String url;
    public String subject;
    public String description;
    public String playTime;
    public String status = "0";
    public int deleteStatus;
    public int downloadSize;

    public static HistoryItem create(String url, String title, String description) {
        HistoryItem item = new HistoryItem();
        item.url = url;
        item.subject = title;
        item.description = description;
        return item;
    }
}
