package cn.com.selrilio.busexam.model;

/**
 * 公告
 */
public class MessageItem {
    /**
     * 公告标题
     */
    public String subject;
    /**
     * 公告内容
     */
    public String description;
    /**
     * 公告记录 标识
     */
    public String contentUrl;
    /**
     * 是否已读
     */
    public String readed;
    /**
     * 创建时间
     */
    public String created;
}
