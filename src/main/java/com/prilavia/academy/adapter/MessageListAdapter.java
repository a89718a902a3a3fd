/*
 * Feeds a RecyclerView whose positions hold the entry rows first and then the contacts, so contact
 * i sits at adapter position entries.size() + i. Two maps keyed by contact id sit beside the
 * contacts: the send status, which updateMsgStatus may change later, and the draft read from the
 * database. addContact and sortContacts send no change notifications, so callers notify the view
 * after using them. refreshContact, updateMsgStatus and a finished user fetch redraw single rows.
 */
package com.prilavia.academy.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.prilavia.academy.GlideUtils;
import com.prilavia.academy.R;
import com.prilavia.academy.bean.DraftInfo;
import com.prilavia.academy.bean.SystemMessageInfo;
import com.prilavia.academy.db.DBDao;
import com.prilavia.academy.util.DateUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The message tab's list: the fixed entry rows ("我的客户", "我的服务") in the order they are added,
 * then the recent contacts, newest first after sortContacts. A contact row shows the peer's IM
 * name and avatar, its draft (from the DraftInfo table) or else its latest message, the time, the
 * unread count and a mark when the latest message failed to send. Contact "1000000" and system
 * sessions are the system notices.
 */
public class MessageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final String TAG = MessageListAdapter.class.getSimpleName();

    private static final int TYPE_CLIENT = 0;
    private static final int TYPE_SERVICE = 1;
    private static final int TYPE_CONTACT = 2;

    private static final String SYSTEM_CONTACT_ID = "1000000";

    private Activity activity;
    /**
     * One view type per entry row, in the order added; adding the same entry twice shows it twice.
     */
    private List<Integer> entries = new ArrayList<>();
    private List<RecentContact> contacts = new ArrayList<>();
    /**
     * Send state per contact id, set from the contact on add and overwritten by updateMsgStatus,
     * so a row can show a newer state than its RecentContact carries.
     */
    private Map<String, MsgStatusEnum> statuses = new HashMap<>();
    /**
     * Draft per contact id; null or empty means no draft.
     */
    private Map<String, String> drafts = new HashMap<>();
    private ItemClickListener itemClickListener;

    /**
     * pos is the adapter position; fromType is 1 for a system-notice row and 0 otherwise; item is
     * null for the entry rows.
     */
    public interface ItemClickListener {
        void onClick(int pos, int fromType, RecentContact item);
    }

    public MessageListAdapter(Activity activity) {
        this.activity = activity;
    }

    public void addClientItem() {
        entries.add(TYPE_CLIENT);
    }

    public void addServiceItem() {
        entries.add(TYPE_SERVICE);
    }

    /**
     * Adds the contact, or replaces the one with the same id, and reads its draft.
     */
    public void addContact(RecentContact contact) {
        // Matched by contact id, so a contact added again keeps its place until the next sort.
        int index = indexOfContact(contact.getContactId());
        if (index >= 0) {
            contacts.set(index, contact);
        } else {
            contacts.add(contact);
        }
        // Adding resets the status to the contact's own and reads the draft from the database each
        // time.
        statuses.put(contact.getContactId(), contact.getMsgStatus());
        drafts.put(contact.getContactId(), loadDraft(contact.getContactId()));
    }

    /**
     * Newest latest message first.
     */
    public void sortContacts() {
        // Collections.sort is stable, so contacts with equal times keep their current order.
        Collections.sort(contacts, new Comparator<RecentContact>() {
            @Override
            public int compare(RecentContact o1, RecentContact o2) {
                return Long.compare(o2.getTime(), o1.getTime());
            }
        });
    }

    /**
     * Reads the contact's draft again and redraws its row.
     */
    public void refreshContact(String contactId) {
        int index = indexOfContact(contactId);
        if (index >= 0) {
            drafts.put(contactId, loadDraft(contactId));
            // An unknown id is ignored; the row position is offset by the entry rows.
            notifyItemChanged(entries.size() + index);
        }
    }

    /**
     * Shows the new send state on the row whose latest message has this uuid.
     */
    public void updateMsgStatus(String uuid, MsgStatusEnum status) {
        for (int i = 0; i < contacts.size(); i++) {
            RecentContact contact = contacts.get(i);
            // A null uuid matches nothing; every contact whose latest message has this uuid is
            // redrawn.
            if (uuid != null && uuid.equals(contact.getRecentMessageId())) {
                statuses.put(contact.getContactId(), status);
                notifyItemChanged(entries.size() + i);
            }
        }
    }

    public void setItemOnClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return entries.size() + contacts.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Positions inside the entry rows return the stored type, and every later position is a
        // contact.
        return position < entries.size() ? entries.get(position) : TYPE_CONTACT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_CONTACT) {
            return new ContactHolder(inflater.inflate(R.layout.item_message_contact, parent, false));
        }
        // Both entry types share one layout; onBindViewHolder fills it by type.
        return new EntryHolder(inflater.inflate(R.layout.item_message_entry, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof EntryHolder) {
            EntryHolder holder = (EntryHolder) viewHolder;
            if (getItemViewType(position) == TYPE_CLIENT) {
                holder.iconImage.setImageResource(R.drawable.message_list_client_icon);
                holder.titleText.setText("我的客户");
                holder.contentText.setText("购买了您服务的用户");
            } else {
                holder.iconImage.setImageResource(R.drawable.message_list_service_icon);
                holder.titleText.setText("我的服务");
                holder.contentText.setText("您购买的服务");
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // The position is read at click time, so it stays right after rows move,
                        // and the listener may be set after binding.
                        itemClickListener.onClick(viewHolder.getAdapterPosition(), 0, null);
                    }
                }
            });
            return;
        }
        ContactHolder holder = (ContactHolder) viewHolder;
        final RecentContact contact = contacts.get(position - entries.size());
        final boolean system = isSystemContact(contact);
        if (system) {
            holder.headImage.setImageResource(R.drawable.message_list_system_icon);
            holder.nameText.setText("系统消息");
        } else {
            bindUser(holder, contact.getContactId());
        }
        holder.contentText.setText(getContentText(contact, system));
        // A time of 0 or less shows no time.
        holder.timeText.setText(contact.getTime() > 0 ? DateUtil.formatRelativeTime(contact.getTime()) : "");
        int unread = contact.getUnreadCount();
        if (unread > 0) {
            holder.unreadText.setVisibility(View.VISIBLE);
            // Counts above 99 are capped, so 150 shows as "99+".
            holder.unreadText.setText(unread > 99 ? "99+" : String.valueOf(unread));
        } else {
            holder.unreadText.setVisibility(View.GONE);
        }
        // A contact missing from the map gives null, which hides the mark like any state other
        // than fail.
        holder.statusImage.setVisibility(statuses.get(contact.getContactId()) == MsgStatusEnum.fail ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onClick(viewHolder.getAdapterPosition(), system ? 1 : 0, contact);
                }
            }
        });
    }

    /**
     * The peer's IM name and avatar; an unknown peer is fetched once and its row redrawn.
     */
    private void bindUser(ContactHolder holder, final String contactId) {
        // The IM user service's local cache is read first; null means this user is not known yet.
        NimUserInfo userInfo = NIMClient.getService(UserService.class).getUserInfo(contactId);
        if (userInfo != null) {
            holder.nameText.setText(userInfo.getName());
            GlideUtils.with(activity).load(userInfo.getAvatar()).placeholder(R.drawable.circle_placeholder).error(R.drawable.circle_placeholder).circleCrop().into(holder.headImage);
        } else {
            // Cleared so that a recycled holder does not keep another contact's name and avatar
            // while the fetch runs.
            holder.nameText.setText("");
            GlideUtils.with(activity).load(R.drawable.circle_placeholder).circleCrop().into(holder.headImage);
            List<String> accounts = new ArrayList<>();
            accounts.add(contactId);
            NIMClient.getService(UserService.class).fetchUserInfo(accounts).setCallback(new RequestCallbackWrapper<List<NimUserInfo>>() {
                @Override
                public void onResult(int code, List<NimUserInfo> result, Throwable exception) {
                    // The index is looked up again because the list may have changed during the
                    // fetch; a contact no longer present is skipped.
                    int index = indexOfContact(contactId);
                    if (result != null && result.size() > 0 && index >= 0) {
                        notifyItemChanged(entries.size() + index);
                    }
                }
            });
        }
    }

    /**
     * "[草稿] text" (the mark in red) when a draft is kept, else the latest message: a system
     * notice's title, "[图片]", "[语音]" or the text.
     */
    private CharSequence getContentText(RecentContact contact, boolean system) {
        String draft = drafts.get(contact.getContactId());
        if (draft != null && draft.length() > 0) {
            SpannableStringBuilder builder = new SpannableStringBuilder("[草稿] ");
            // Colours characters 0-3, the four characters of "[草稿]", but not the space after them.
            builder.setSpan(new ForegroundColorSpan(Color.parseColor("#FF6D32")), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(draft);
            return builder;
        }
        String content = contact.getContent() == null ? "" : contact.getContent();
        if (system) {
            try {
                // Notice content is parsed as JSON for its title; a parse failure or a missing
                // title falls back to the raw text.
                SystemMessageInfo info = JSON.parseObject(content, SystemMessageInfo.class);
                if (info != null && info.getTitle() != null) {
                    return info.getTitle();
                }
            } catch (Exception e) {
                // Not a notice in JSON: shown as it came.
            }
            return content;
        }
        if (contact.getMsgType() == MsgTypeEnum.image) {
            return "[图片]";
        } else if (contact.getMsgType() == MsgTypeEnum.audio) {
            return "[语音]";
        }
        return content;
    }

    private boolean isSystemContact(RecentContact contact) {
        // Either the system session type or the fixed account id marks a notice, and the click
        // listener then reports type 1.
        return SessionTypeEnum.System == contact.getSessionType() || SYSTEM_CONTACT_ID.equals(contact.getContactId());
    }

    private String loadDraft(String contactId) {
        DBDao<DraftInfo, String> dao = DBDao.getDBDao(activity, DraftInfo.class);
        // A missing DAO and a missing row both mean no draft.
        DraftInfo info = dao == null ? null : dao.queryForId(contactId);
        return info == null ? null : info.getDraft();
    }

    private int indexOfContact(String contactId) {
        for (int i = 0; i < contacts.size(); i++) {
            // addContact replaces any contact with the same id, so ids are unique and the first
            // match is the only one.
            if (contacts.get(i).getContactId().equals(contactId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Views of an entry row, looked up once per holder.
     */
    public class EntryHolder extends RecyclerView.ViewHolder {
        ImageView iconImage;
        TextView titleText;
        TextView contentText;

        public EntryHolder(View itemView) {
            super(itemView);
            iconImage = (ImageView) itemView.findViewById(R.id.item_message_entry_icon_iv);
            titleText = (TextView) itemView.findViewById(R.id.item_message_entry_title_tv);
            contentText = (TextView) itemView.findViewById(R.id.item_message_entry_content_tv);
        }
    }

    /**
     * Views of a contact row, looked up once per holder and refilled on each bind.
     */
    public class ContactHolder extends RecyclerView.ViewHolder {
        ImageView headImage;
        TextView nameText;
        TextView contentText;
        TextView timeText;
        TextView unreadText;
        ImageView statusImage;

        public ContactHolder(View itemView) {
            super(itemView);
            headImage = (ImageView) itemView.findViewById(R.id.item_message_contact_head_iv);
            nameText = (TextView) itemView.findViewById(R.id.item_message_contact_name_tv);
            contentText = (TextView) itemView.findViewById(R.id.item_message_contact_content_tv);
            timeText = (TextView) itemView.findViewById(R.id.item_message_contact_time_tv);
            unreadText = (TextView) itemView.findViewById(R.id.item_message_contact_unread_tv);
            statusImage = (ImageView) itemView.findViewById(R.id.item_message_contact_status_iv);
        }
    }
}
