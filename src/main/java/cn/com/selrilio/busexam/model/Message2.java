/*
 * A notice whose equality and hash depend only on contentUrl. Two notices with the same url match
 * in lists and sets whatever their other fields, and two null urls are equal.
 */
package cn.com.selrilio.busexam.model;

/**
 * 消息; contentUrl is its key.
 */
public class Message2 {
    public String contentUrl;
    public String subject;
    public String description;
    public String created;
    /**
     * 1 once read
     */
    public int readed;

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Message2)) {
            return false;
        }
        String other = ((Message2) o).contentUrl;
        return contentUrl == null ? other == null : contentUrl.equals(other);
    }

    @Override
    public int hashCode() {
        return contentUrl == null ? 0 : contentUrl.hashCode();
    }
}
