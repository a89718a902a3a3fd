/*
 * Row type of an ORMLite table keyed by contactId, so each contact holds at most one draft and
 * saving again replaces that contact's earlier row.
 */
package com.prilavia.academy.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One chat draft (DraftInfo table): the unsent text for a contact and when it was saved.
 */
@DatabaseTable(tableName = "DraftInfo")
public class DraftInfo {

    @DatabaseField(id = true)
    private String contactId;
    @DatabaseField
    private String draft;
    @DatabaseField
    private long time;

    /**
     * No-argument constructor that ORMLite needs to build rows when it reads the table.
     */
    public DraftInfo() {
    }

    public DraftInfo(String contactId, String draft, long time) {
        this.contactId = contactId;
        this.draft = draft;
        this.time = time;
    }

    public String getContactId() {
        return contactId;
    }

    public String getDraft() {
        return draft;
    }

    public long getTime() {
        return time;
    }
}
