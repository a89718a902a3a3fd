/*
 * ORMLite row keyed by the searched text, so the same text can exist only once; storing it again
 * must update that row's time rather than add a duplicate.
 */
package com.prilavia.academy.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One search history entry (SearchHistoryTag table): the searched text is its id, time is when
 * it was last searched (the list is shown newest first).
 */
@DatabaseTable(tableName = "SearchHistoryTag")
public class SearchHistoryTag {

    @DatabaseField(id = true)
    private String key;
    @DatabaseField
    private long time;

    /**
     * No-argument constructor that ORMLite uses to build rows when it reads the table.
     */
    public SearchHistoryTag() {
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
