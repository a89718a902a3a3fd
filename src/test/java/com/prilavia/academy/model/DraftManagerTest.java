/*
 * Exercises the DraftManager singleton: load picks the contact that getDraft and setDraft then
 * work on. Drafts of different contacts stay apart, an empty text reads back as empty, and each
 * setDraft notifies the observers with the contact id.
 */
package com.prilavia.academy.model;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Chat drafts: one per contact, kept in the DraftInfo table, an empty text deleting it. */
@RunWith(RobolectricTestRunner.class)
public class DraftManagerTest {

    @Test
    public void draftIsKeptPerContactAndNotifiesTheMessageTab() {
        DraftManager drafts = DraftManager.getInstance();
        final List<Object> notified = new ArrayList<>();
        // The observer records only the argument passed on each notification, which is the contact
        // id.
        drafts.addObserver((o, contactId) -> notified.add(contactId));

        drafts.load("20001");
        drafts.setDraft("你好，老师");
        drafts.load("20002");
        assertEquals("", drafts.getDraft());
        drafts.setDraft("明天有空吗");

        drafts.load("20001");
        assertEquals("你好，老师", drafts.getDraft());
        drafts.setDraft("");
        drafts.load("20001");
        assertEquals("", drafts.getDraft());
        drafts.load("20002");
        assertEquals("明天有空吗", drafts.getDraft());
        // There is one notification per setDraft, in call order, and none for load: 20001, 20002,
        // then 20001 again for the empty text.
        assertEquals(List.of("20001", "20002", "20001"), notified);
    }
}
