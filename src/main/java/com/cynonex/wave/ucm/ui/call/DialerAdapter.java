/*
 * Backs a dial-pad search list: typed text is matched against company directory entries, personal
 * contacts, caller-supplied entries and meetings. Each match is drawn as a row with a name label,
 * presence icon and highlighted number, and one expanded row also shows a strip of action buttons.
 * The caller supplies its own entries with setUnfilteredData and then calls filter;
 * AutoCompleteFilter builds the match list off the UI thread, and publishResults swaps it into
 * mMatchDataList together with the filter text. getView renders from that list plus one trailing
 * footer row, and mExpandPosition, set through switchExpandPosition, decides which row shows its
 * buttons. Button taps go to the InnerListener registered with setItemMenuClick.
 */
package com.cynonex.wave.ucm.ui.call;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.wave.ucm.common.PrefixHighlighter;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.model.WavePrivilegeHelper;
import com.cynonex.wave.ucm.ui.call.calls.CallsButtonType;
import com.cynonex.wave.ucm.ui.call.meeting.MeetingListHelper;
import com.cynonex.wave.ucm.ui.chat.drawable.LabelDrawable;
import com.cynonex.wave.ucm.ui.chat.ui.widget.AvatarStatusView;
import com.cynonex.wave.ucm.ui.chat.ui.widget.AvatarView;
import com.cynonex.wavesdk.R;
import com.garnelio.common.PhoneNumberUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Serves row maps keyed by strings such as contacts_name, contacts_number and avatar_config. It is
 * also the click listener for every action button, so all taps funnel through onClick.
 */
@Deprecated
public class DialerAdapter extends BaseAdapter implements Filterable, View.OnClickListener {

    private static final String TAG = "DialerAdapter";

    /**
     * Tag key under which each action button stores its CallsButtonType; it reuses a view id
     * because View.setTag(int, Object) requires the key to be an application resource id.
     */
    public static final int BUTTON_TYPE = R.id.button0;

    /**
     * Written by publishResults together with the shown list and read by getView, both on the UI
     * thread, to pick the highlight text.
     */
    private CharSequence mCurrentFilterStr;

    /**
     * Current matches in display order; publishResults replaces the whole list and nothing edits
     * it in place. It starts empty, so before the first filter the list shows only the footer.
     */
    private List<Map<String, Object>> mMatchDataList = new ArrayList<>();

    /**
     * Caller-supplied entries searched alongside the contact and meeting sources;
     * setUnfilteredData copies entries into this list rather than keeping the caller's list.
     */
    ArrayList<Map<String, ?>> mUnfilteredData = new ArrayList<>();

    private Context mContext;

    private AutoCompleteFilter mFilter;

    /**
     * Position of the row that shows its action buttons, or -1 when no row is expanded.
     */
    private int mExpandPosition = -1;

    private InnerListener mListener;

    boolean isMultiChoice;

    /**
     * Creates the single filter instance, so getFilter always returns the same object.
     */
    public DialerAdapter(Context context, ListView listView) {
        this.mContext = context;
        this.mFilter = new AutoCompleteFilter();
    }

    public void setMultiChoice(boolean multiChoice) {
        this.isMultiChoice = multiChoice;
    }

    /**
     * Replaces rather than appends, so calling it twice with the same entries does not double them
     * in the results. It takes effect on the next filter run, not on the matches already shown.
     */
    public void setUnfilteredData(ArrayList<Map<String, ?>> data) {
        mUnfilteredData.clear();
        mUnfilteredData.addAll(data);
    }

    /**
     * Toggles the expansion: with row 3 expanded, switchExpandPosition(3) gives -1 and
     * switchExpandPosition(5) gives 5. A redraw is requested in both cases so the old and the new
     * row both update.
     */
    public void switchExpandPosition(int position) {

        if (position == this.mExpandPosition) {
            this.clearExpand();
        } else {
            this.mExpandPosition = position;
        }

        this.notifyDataSetChanged();
    }

    /**
     * Does not notify; callers that need the list redrawn must call notifyDataSetChanged
     * themselves.
     */
    public void clearExpand() {
        this.mExpandPosition = -1;
    }

    /**
     * True only for an index in 0..getCount()-1; because getCount includes the footer row, that
     * range also covers the footer position.
     */
    public boolean hasExpandItem() {
        return this.mExpandPosition >= 0 && this.mExpandPosition < this.getCount();
    }

    public int getExpandPosition() {
        return mExpandPosition;
    }

    public void setItemMenuClick(InnerListener listener) {
        this.mListener = listener;
    }

    /**
     * Reports one row more than there are matches to make room for the footer, e.g. 4 matches give
     * 5 rows with the footer at position 4.
     */
    @Override
    public int getCount() {
        return (mMatchDataList == null ? 0 : mMatchDataList.size() + 1);
    }

    /**
     * Returns null for the footer position and any index past the matches, which getView treats as
     * the signal to stop after laying out the footer.
     */
    @Override
    public Map<String, Object> getItem(int position) {
        if (mMatchDataList == null) {
            return null;
        } else if (position < mMatchDataList.size()) {
            return mMatchDataList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Each view that depends on the row is reset or set on every call, because a recycled
     * convertView still carries the previous row's visibility, drawables and tags.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View itemView = convertView;

        if (convertView == null) {
            // Inflated without a parent, so the root's layout parameters from the XML are not
            // applied here.
            itemView = LayoutInflater.from(mContext).inflate(R.layout.ucm_dial_item, null);
        }

        AvatarView avatarView = itemView.findViewById(R.id.avatar_view);
        AvatarStatusView statusView = itemView.findViewById(R.id.status_view);
        TextView nameTextView = itemView.findViewById(R.id.name_text_view);
        TextView nubTextView = itemView.findViewById(R.id.number_text_view);
        TextView datetimeTextView = itemView.findViewById(R.id.date_text_view);
        TextView durationTextView = itemView.findViewById(R.id.duration_text_view);
        ImageView button0 = itemView.findViewById(R.id.button0);
        ImageView button1 = itemView.findViewById(R.id.button1);
        ImageView button2 = itemView.findViewById(R.id.button2);
        ImageView button3 = itemView.findViewById(R.id.button3);
        ImageView button4 = itemView.findViewById(R.id.button4);
        View listItemLayout = itemView.findViewById(R.id.layout_item_contact);
        View footLayout = itemView.findViewById(R.id.layout_foot);

        // The extra last row is the footer
        boolean footVisible = position == mMatchDataList.size();

        // Exactly one of the two parts is visible per row, so the same layout serves both contact
        // rows and the footer.
        listItemLayout.setVisibility(footVisible ? View.GONE : View.VISIBLE);
        footLayout.setVisibility(footVisible ? View.VISIBLE : View.GONE);

        Map<String, Object> dialMap = getItem(position);

        // Footer path: nothing else in the row is bound.
        if (dialMap == null) {
            return itemView;
        }

        // Every row map must hold a non-null contacts_number, since toString is called on it
        // directly; an empty name falls back to this number.
        String number = dialMap.get("contacts_number").toString();

        String nickName = (String) dialMap.get("contacts_name");

        if (TextUtils.isEmpty(nickName)) {
            nickName = number;
        }

        // Date and duration views belong to the shared row layout but stay hidden in dialer rows.
        datetimeTextView.setVisibility(View.GONE);
        durationTextView.setVisibility(View.GONE);

        Boolean companyContactOffline = (Boolean) dialMap.get("company_contact_offline");

        // Cleared before the branches below because only some branches set a label or a status
        // icon, and a recycled row would otherwise keep the old ones.
        nameTextView.setCompoundDrawables(null, null, null, null);
        statusView.setVisibility(View.GONE);

        Boolean isCompanyConference = (Boolean) dialMap.get("is_company_conference");
        Boolean isCompanyLdap = (Boolean) dialMap.get("is_company_ldap");
        Boolean isExternal = (Boolean) dialMap.get("is_external");

        boolean isPersonal = false;

        // Decoration applies only to rows that carry the company_contact_offline key; only its
        // presence is tested, not its value. The branches are checked in order, so a row flagged
        // both external and LDAP gets the external label.
        if (companyContactOffline != null) {
            if (isCompanyConference != null && isCompanyConference.booleanValue()) {
                // Conference rows must carry status_res, which is unboxed here; zero or a negative
                // value means no status icon is shown.
                int statusRes = (Integer) dialMap.get("status_res");
                if (statusRes > 0) {
                    statusView.setVisibility(View.VISIBLE);
                    statusView.setImageResource(statusRes);
                }
            } else if (isExternal != null && isExternal.booleanValue()) {
                // setCompoundDrawables draws with the drawable's own bounds, so they are set to
                // its intrinsic size first; with empty bounds the label would not be drawn.
                LabelDrawable externalLabelDrawable = new LabelDrawable(mContext, 1);
                externalLabelDrawable.setBounds(0, 0, externalLabelDrawable.getIntrinsicWidth(), externalLabelDrawable.getIntrinsicHeight());
                nameTextView.setCompoundDrawables(null, null, externalLabelDrawable, null);
            } else if (isCompanyLdap != null && isCompanyLdap.booleanValue()) {
                LabelDrawable externalLabelDrawable = new LabelDrawable(mContext, 0);
                externalLabelDrawable.setBounds(0, 0, externalLabelDrawable.getIntrinsicWidth(), externalLabelDrawable.getIntrinsicHeight());
                nameTextView.setCompoundDrawables(null, null, externalLabelDrawable, null);
            } else {
                // Only this branch sets isPersonal, which the expanded-button choice below reuses.
                // A status icon is shown for any row with a ucm_account, whether or not it gets
                // the label.
                UCMContactAccount ucmAccount = (UCMContactAccount) dialMap.get("ucm_account");
                if (null != ucmAccount) {
                    isPersonal = ContactHelper.isPersonal(ucmAccount);
                    if (isPersonal) {
                        LabelDrawable externalLabelDrawable = new LabelDrawable(mContext, 2);
                        externalLabelDrawable.setBounds(0, 0, externalLabelDrawable.getIntrinsicWidth(), externalLabelDrawable.getIntrinsicHeight());
                        nameTextView.setCompoundDrawables(null, null, externalLabelDrawable, null);
                    }
                    statusView.setVisibility(View.VISIBLE);
                    statusView.setImageResource(ContactHelper.statusRes(mContext, ucmAccount));
                }
            }
        }

        AvatarView.Config avatarConfig = (AvatarView.Config) dialMap.get("avatar_config");

        avatarView.setTextAvatar(avatarConfig);

        // Listeners are attached on every bind, hidden buttons included, so a recycled row routes
        // its taps to this adapter.
        button0.setOnClickListener(this);
        button1.setOnClickListener(this);
        button2.setOnClickListener(this);
        button3.setOnClickListener(this);
        button4.setOnClickListener(this);

        if (mExpandPosition == position) {

            // In the expanded row all five slots start INVISIBLE, keeping their space, and the
            // branches below reveal only the slots they fill, starting from button0.
            button0.setVisibility(View.INVISIBLE);
            button1.setVisibility(View.INVISIBLE);
            button2.setVisibility(View.INVISIBLE);
            button3.setVisibility(View.INVISIBLE);
            button4.setVisibility(View.INVISIBLE);

            boolean isExternalContact = isExternal != null && isExternal.booleanValue();

            // Non-external company rows get contact-specific actions; rows without
            // company_contact_offline and all external rows fall through to the audio,
            // edit-before-call and details set at the end.
            if (companyContactOffline != null && !isExternalContact) {

                if (isCompanyConference != null && isCompanyConference.booleanValue()) {
                    button0.setVisibility(View.VISIBLE);
                    button0.setImageResource(R.mipmap.calls_icon_meeting);
                    button0.setTag(BUTTON_TYPE, CallsButtonType.MEETING_CALL);
                } else {
                    // Directory and personal contacts get no chat button: audio, then video if
                    // allowed, then details.
                    if ((isCompanyLdap != null && isCompanyLdap.booleanValue()) || isPersonal) {
                        button0.setVisibility(View.VISIBLE);
                        button0.setImageResource(R.mipmap.calls_icon_audio_call);
                        button0.setTag(BUTTON_TYPE, CallsButtonType.AUDIO_CALL);
                        if (WavePrivilegeHelper.enableVideoCall(0)) {
                            button1.setVisibility(View.VISIBLE);
                            button1.setImageResource(R.mipmap.calls_icon_video_call);
                            button1.setTag(BUTTON_TYPE, CallsButtonType.VIDEO_CALL);
                            button2.setVisibility(View.VISIBLE);
                            button2.setImageResource(R.mipmap.calls_icon_contact_details);
                            button2.setTag(BUTTON_TYPE, CallsButtonType.CONTACT_DETAIL);
                        } else {
                            button1.setVisibility(View.VISIBLE);
                            button1.setImageResource(R.mipmap.calls_icon_contact_details);
                            button1.setTag(BUTTON_TYPE, CallsButtonType.CONTACT_DETAIL);
                        }
                    } else {
                        // Other company contacts can get up to four actions. With video and chat
                        // both allowed: audio in button0, video in button1, chat in button2 and
                        // details in button3. With neither: audio in button0 and details in
                        // button1. No branch fills button4.
                        button0.setVisibility(View.VISIBLE);
                        button0.setImageResource(R.mipmap.calls_icon_audio_call);
                        button0.setTag(BUTTON_TYPE, CallsButtonType.AUDIO_CALL);
                        if (WavePrivilegeHelper.enableVideoCall(0)) {
                            button1.setVisibility(View.VISIBLE);
                            button1.setImageResource(R.mipmap.calls_icon_video_call);
                            button1.setTag(BUTTON_TYPE, CallsButtonType.VIDEO_CALL);
                            if (WavePrivilegeHelper.enableChat(0)) {
                                button2.setVisibility(View.VISIBLE);
                                button2.setImageResource(R.mipmap.calls_icon_chat);
                                button2.setTag(BUTTON_TYPE, CallsButtonType.CHAT);
                                button3.setVisibility(View.VISIBLE);
                                button3.setImageResource(R.mipmap.calls_icon_contact_details);
                                button3.setTag(BUTTON_TYPE, CallsButtonType.CONTACT_DETAIL);
                            } else {
                                button2.setVisibility(View.VISIBLE);
                                button2.setImageResource(R.mipmap.calls_icon_contact_details);
                                button2.setTag(BUTTON_TYPE, CallsButtonType.CONTACT_DETAIL);
                            }
                        } else {
                            if (WavePrivilegeHelper.enableChat(0)) {
                                button1.setVisibility(View.VISIBLE);
                                button1.setImageResource(R.mipmap.calls_icon_chat);
                                button1.setTag(BUTTON_TYPE, CallsButtonType.CHAT);
                                button2.setVisibility(View.VISIBLE);
                                button2.setImageResource(R.mipmap.calls_icon_contact_details);
                                button2.setTag(BUTTON_TYPE, CallsButtonType.CONTACT_DETAIL);
                            } else {
                                button1.setVisibility(View.VISIBLE);
                                button1.setImageResource(R.mipmap.calls_icon_contact_details);
                                button1.setTag(BUTTON_TYPE, CallsButtonType.CONTACT_DETAIL);
                            }
                        }
                    }
                }
            } else {
                button0.setVisibility(View.VISIBLE);
                button0.setImageResource(R.mipmap.calls_icon_audio_call);
                button0.setTag(BUTTON_TYPE, CallsButtonType.AUDIO_CALL);
                button1.setVisibility(View.VISIBLE);
                button1.setImageResource(R.mipmap.calls_icon_edit_before_call);
                button1.setTag(BUTTON_TYPE, CallsButtonType.EDIT_BEFORE_CALL);
                button2.setVisibility(View.VISIBLE);
                button2.setImageResource(R.mipmap.calls_icon_contact_details);
                button2.setTag(BUTTON_TYPE, CallsButtonType.CONTACT_DETAIL);
            }
        } else {
            // Collapsed rows remove every button from the layout with GONE, unlike the INVISIBLE
            // used in the expanded row.
            button0.setVisibility(View.GONE);
            button1.setVisibility(View.GONE);
            button2.setVisibility(View.GONE);
            button3.setVisibility(View.GONE);
            button4.setVisibility(View.GONE);
        }

        nameTextView.setText(nickName);

        // When present, the display number is shown in place of contacts_number.
        String contacts_display_number = (String) dialMap.get("contacts_display_number");

        boolean hasDisplayNumber = !TextUtils.isEmpty(contacts_display_number);

        // When the stored number contains the trimmed, lowercased filter, the raw filter text is
        // highlighted; otherwise the filter goes through normalizeNumberF first, so input that
        // only matches after normalising can still be marked. The containment test uses
        // contacts_number even when contacts_display_number is the text shown.
        if (null != number && null != mCurrentFilterStr) {
            if (!TextUtils.isEmpty(mCurrentFilterStr.toString().trim())) {
                if (number.contains(mCurrentFilterStr.toString().trim().toLowerCase())) {
                    PrefixHighlighter.setViewTextByFilterColor(nubTextView, hasDisplayNumber ? contacts_display_number : number, mCurrentFilterStr);
                } else {
                    String normalizeNumberF = PhoneNumberUtils.normalizeNumberF(mCurrentFilterStr.toString().trim());
                    PrefixHighlighter.setViewTextByFilterColor(nubTextView, hasDisplayNumber ? contacts_display_number : number, normalizeNumberF);
                }
            } else {
                // Filter text made only of spaces shows the number without highlighting.
                nubTextView.setText(hasDisplayNumber ? contacts_display_number : number);
            }
        } else {
            nubTextView.setText(hasDisplayNumber ? contacts_display_number : number);
        }

        // Stores the row's map on the item view under R.id.layout_item_contact, so click handling
        // can recover which entry was tapped.
        itemView.setTag(R.id.layout_item_contact, dialMap);

        return itemView;
    }

    /**
     * Android's Filter runs performFiltering on a worker thread and delivers publishResults on the
     * UI thread, so the list changes after this call returns.
     */
    public void filter(CharSequence constraint) {
        AutoCompleteFilter filter = (AutoCompleteFilter) getFilter();
        filter.filter(constraint);
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    /**
     * Forwards the tapped button itself; the listener can read its CallsButtonType through
     * getTag(BUTTON_TYPE). Taps are dropped while no listener is set.
     */
    @Override
    public void onClick(View view) {
        if (null != mListener) {
            mListener.onItemMenuClick(view);
        }
    }

    /**
     * Matches the typed text against several fields of every candidate map and hands the matching
     * maps back to the adapter.
     */
    private class AutoCompleteFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence aPrefix) {

            FilterResults results = new FilterResults();

            // Empty or null input yields an empty list rather than all entries, so clearing the
            // dial pad leaves only the footer row.
            if (aPrefix == null || aPrefix.length() == 0) {

                UCMLog.i(TAG, "performFiltering prefix NULL");

                List<Map<String, Object>> list = Collections.emptyList();

                results.values = list;
                results.count = 0;

            } else {

                // Lowercased once so that name, number and T9 key comparisons are
                // case-insensitive.
                String prefixString = aPrefix.toString().toLowerCase();

                UCMLog.i(TAG, "performFiltering prefix :" + prefixString);

                List<Map<String, Object>> newValues = new ArrayList<>();

                List<Map<String, ?>> initData = new ArrayList<>();

                // Sources are joined in this order and results keep it, so directory matches come
                // first and meetings last; nothing removes an entry that appears in two sources.
                initData.addAll(ContactCache.newCache().getCompanyLDAPListMap());
                initData.addAll(ContactHelper.getPersonalMapList(mContext));
                initData.addAll(mUnfilteredData);
                initData.addAll(MeetingListHelper.getList());

                // Keep entries whose name, number or T9 keys contain the prefix

                final int count = initData.size();

                // The checks form an else chain, so each entry is added at most once, at the first
                // field that matches: name, contacts_number, normalize_number, t9key, then
                // t9keyfl. Example: prefix "ann" keeps an entry named "Joanne" at the name test,
                // and prefix "23" keeps one whose number is "1234" at the number test.
                for (int i = 0; i < count; i++) {

                    Map<String, ?> value = initData.get(i);

                    // Null entries in any source are skipped.
                    if (null == value) {
                        continue;
                    }

                    String nickName = (String) value.get("contacts_name");
                    if (nickName != null) {
                        nickName = nickName.toLowerCase();
                    }

                    if (nickName != null && nickName.contains(prefixString)) {
                        // Adds the source map itself, not a copy, so the rows shown are the maps
                        // the sources returned.
                        newValues.add((Map<String, Object>) value);
                    } else {

                        String pNum = (String) value.get("contacts_number");

                        String lowNum = null;

                        if (pNum != null) {
                            lowNum = pNum.toLowerCase();
                        }

                        // Both number fields are tested against the lowercased input and against
                        // its normalizeNumberF form, so either form of the typed number can match.
                        String normalizeNumberF = PhoneNumberUtils.normalizeNumberF(prefixString);

                        if (lowNum != null && (lowNum.contains(prefixString) || lowNum.contains(normalizeNumberF))) {
                            newValues.add((Map<String, Object>) value);
                        } else {

                            String pNormalizeNumber = (String) value.get("normalize_number");

                            String normalizeNumber = null;

                            if (pNormalizeNumber != null) {
                                normalizeNumber = pNormalizeNumber.toLowerCase();
                            }

                            if (normalizeNumber != null && (normalizeNumber.contains(prefixString) || normalizeNumber.contains(normalizeNumberF))) {
                                newValues.add((Map<String, Object>) value);
                            } else {

                                String getT9key = (String) value.get("t9key");

                                String t9key = null;

                                if (getT9key != null) {
                                    t9key = getT9key.toLowerCase();
                                }

                                // The two T9 key fields are tried only with the lowercased prefix,
                                // not with the normalised form.
                                if (t9key != null && t9key.contains(prefixString)) {
                                    newValues.add((Map<String, Object>) value);
                                } else {

                                    String getT9keyfl = (String) value.get("t9keyfl");

                                    String t9keyfl = null;

                                    if (getT9keyfl != null) {
                                        t9keyfl = getT9keyfl.toLowerCase();
                                    }

                                    if (t9keyfl != null && t9keyfl.contains(prefixString)) {
                                        newValues.add((Map<String, Object>) value);
                                    }
                                }
                            }
                        }
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            }

            return results;
        }

        /**
         * Stores the new list and the constraint together, so getView highlights against the text
         * that produced these rows. A non-empty result redraws; an empty one invalidates, after
         * which the adapter still reports the footer row.
         */
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            //noinspection unchecked
            mMatchDataList = (List<Map<String, Object>>) results.values;
            mCurrentFilterStr = constraint;

            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }

    /**
     * Receives the tapped action button view; implementations can dispatch on the tag stored under
     * BUTTON_TYPE.
     */
    public interface InnerListener {
        void onItemMenuClick(View view);
    }

}
