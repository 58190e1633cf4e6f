/*
 * One row of the settings table: its id, its content and its flag.
 */
package com.lorlalia.sdk.inner.utils.db;

public class ContentItem {
    private final long id;
    private final String content;
    private final String flag;

    public ContentItem(long id, String content, String flag) {
        this.id = id;
        this.content = content;
        this.flag = flag;
    }

    public long getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public String getFlag() {
        return flag;
    }
}
