/*
 * One shared object holds the current contact and its text in memory. load switches the contact,
 * getDraft reads memory only, and setDraft writes both memory and the table.
 */
package com.prilavia.academy.model;

import com.prilavia.academy.EmotionApp;
import com.prilavia.academy.bean.DraftInfo;
import com.prilavia.academy.db.DBDao;

import java.util.Observable;

/**
 * The unsent text of a chat, one per contact, kept in the DraftInfo table. The chat screen loads
 * its contact's draft when it opens and sets it when it closes; a changed draft notifies
 * observers (the message tab) with the contact id.
 */
public class DraftManager extends Observable {

    private static DraftManager instance;

    private String contactId;
    private String draft = "";

    private DraftManager() {

    }

    public static DraftManager getInstance() {
        if (instance == null) {
            instance = new DraftManager();
        }
        return instance;
    }

    /**
     * Makes contactId the current contact and reads its draft ("" when there is none).
     */
    public void load(String contactId) {
        this.contactId = contactId;
        // Cleared before the query, so a previous contact's text never shows when this contact has
        // no draft or the dao is missing.
        draft = "";
        DBDao<DraftInfo, String> dao = getDao();
        if (dao != null && contactId != null) {
            DraftInfo info = dao.queryForId(contactId);
            if (info != null && info.getDraft() != null) {
                draft = info.getDraft();
            }
        }
    }

    public String getDraft() {
        return draft;
    }

    /**
     * Stores the current contact's draft; an empty text deletes it.
     */
    public void setDraft(String text) {
        if (text == null) {
            text = "";
        }
        // Nothing happens before load has set a contact, or when the text is unchanged; for
        // example, after load("a") finds "hi", setDraft("hi") neither writes nor notifies.
        if (contactId == null || text.equals(draft)) {
            return;
        }
        draft = text;
        DBDao<DraftInfo, String> dao = getDao();
        if (dao != null) {
            // Empty text removes the row, so the contact keeps no blank draft; any other text
            // replaces the row and stamps it with the current time.
            if (text.length() == 0) {
                dao.deleteById(contactId);
            } else {
                dao.createOrUpdate(new DraftInfo(contactId, text, System.currentTimeMillis()));
            }
        }
        // Observers run even when no dao was available, because the in-memory draft changed all
        // the same.
        setChanged();
        notifyObservers(contactId);
    }

    public String getContactId() {
        return contactId;
    }

    private DBDao<DraftInfo, String> getDao() {
        return DBDao.getDBDao(EmotionApp.getInstance(), DraftInfo.class);
    }
}
