/*
 * Holds the state and helpers shared by the invite adapters: data, mode flags, search keyword,
 * match ranges, divider position and the two click listeners. Subclasses read the protected fields
 * while binding. The setters only store values and never notify, so the caller must refresh the
 * list after changing them. Two click wrappers capture a position and item at bind time, check
 * InviteComponent's disable rule and a dial rule for unknown accounts, and then forward to the
 * registered listener. getContactName builds the row name text with search highlighting, an
 * optional "me" wrapper and a grey work-status suffix.
 */
package com.cynonex.wave.ucm.ui.invite.ui.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.wave.ucm.common.DialerNumberUtils;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.ui.chat.factory.CombinedFactoryImpl;
import com.cynonex.wave.ucm.ui.chat.manager.SessionCache;
import com.cynonex.wave.ucm.ui.chat.task.search.Result;
import com.cynonex.wave.ucm.ui.chat.ui.widget.combined.CombinedFactory;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.invite.component.InviteComponent;
import com.cynonex.wavesdk.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * 邀请联系人管理
 */
public abstract class InviteContactBaseAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final static String TAG = "InviteContactBaseAdapter";
    protected OnItemClickListener onItemClickListener;
    protected boolean isMultiChoice;
    protected LayoutInflater mInflater;
    protected List<T> mData;
    protected Context mContext;
    protected OnChoiceItemClickListener onChoiceItemClickListener;
    protected String keyword;
    protected boolean isSearchMode;
    /**
     * Maps displayed text to its match range from a search result. The setter stores the given map
     * itself in place of this empty default.
     */
    protected Map<String, Result.MatchRange> matchRangeMap = new HashMap<>();
    /**
     * -1 means no row shows its divider, since positions start at 0.
     */
    protected int dividerIndex = -1;

    public InviteContactBaseAdapter(Context context, List<T> data) {
        mData = data;
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Used for rows that trigger a single action, as opposed to OnChoiceItemClickListener, which
     * also carries the choose flag as isChecked.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnChoiceItemClickListener {
        void onItemClick(int position, boolean isChecked);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnChoiceItemClickListener(OnChoiceItemClickListener listener) {
        onChoiceItemClickListener = listener;
    }

    public void setMultiChoice(boolean multiChoice) {
        isMultiChoice = multiChoice;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setSearchMode(boolean searchMode) {
        isSearchMode = searchMode;
    }

    public void setMatchRangeMap(Map<String, Result.MatchRange> matchRangeMap) {
        this.matchRangeMap = matchRangeMap;
    }

    public void setDividerIndex(int position) {
        dividerIndex = position;
    }

    @Override
    public int getItemCount() {
        // A null data list counts as empty, not as an error.
        return mData == null ? 0 : mData.size();
    }

    /**
     * Captures the position and item at bind time, so a click reports the position the row had
     * when it was last bound.
     */
    public class OnItemClickImpl implements View.OnClickListener {

        int position;
        Object obj;

        public OnItemClickImpl(int position, Object obj) {
            this.position = position;
            this.obj = obj;
        }

        @Override
        public void onClick(View v) {
            L.d(TAG, "OnItemClickImpl position: %d", position);
            // Disabled items ignore the click, whatever the listener.
            if (InviteComponent.newInstance().isDisable(obj)) {
                L.w(TAG, "the object is not checkable");
                return;
            }
            // A failing dial check shows a number-format toast, and the listener is not called.
            if (isCallDisabled(obj)) {
                Toast.makeText(mContext, mContext.getString(R.string.number_format_error), Toast.LENGTH_SHORT).show();
                return;
            }
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(position);
            }
        }
    }

    public class OnChoiceItemClickImpl implements View.OnClickListener {

        int position;
        boolean choose;
        Object obj;

        public OnChoiceItemClickImpl(int position, boolean choose, Object obj) {
            this.position = position;
            this.choose = choose;
            this.obj = obj;
        }

        @Override
        public void onClick(View v) {
            L.d(TAG, "OnChoiceItemClickImpl position: %d", position);
            // The disable check applies only when choose is true. A wrapper built with
            // choose=false, such as a session's next button, still reaches the listener for a
            // disabled item.
            if (InviteComponent.newInstance().isDisable(obj) && choose) {
                L.w(TAG, "the object is not checkable");
                return;
            }
            if (isCallDisabled(obj)) {
                Toast.makeText(mContext, mContext.getString(R.string.number_format_error), Toast.LENGTH_SHORT).show();
                return;
            }
            if (onChoiceItemClickListener != null) {
                onChoiceItemClickListener.onItemClick(position, choose);
            }
        }
    }

    public SpannableStringBuilder getContactName(String name, String workStatus) {
        return getContactName(name, workStatus, false);
    }

    /**
     * Example: in search mode with keyword "an", a name found in matchRangeMap is highlighted by
     * its stored range. A name not found there, such as "Anna", is highlighted by ContactHelper
     * against "an". Outside search mode, or with an empty keyword, the name stays plain.
     */
    public SpannableStringBuilder getContactName(String name, String workStatus, boolean isMe) {
        SpannableString content = new SpannableString(name);
        if (isSearchMode && hasSearchKey()) {
            if (matchRangeMap.containsKey(name)) {
                ContactHelper.highlight(mContext, content, matchRangeMap.get(name));
                return checkMe(content, workStatus, isMe);
            }
            return checkMe(ContactHelper.highlight(mContext, name, keyword), workStatus, isMe);
        }
        return checkMe(content, workStatus, isMe);
    }

    /**
     * Example: isMe with name "Bob" and work status "Busy" gives the localized me text, then
     * "(Bob)", then two spaces and "Busy" in grey at the text_size_14 size. With isMe false and no
     * status, only "Bob" is returned.
     */
    private SpannableStringBuilder checkMe(SpannableString content, String workStatus, boolean isMe) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (isMe) {
            builder.append(mContext.getString(R.string.me)).append("(");
        }
        builder.append(content);
        if (isMe) {
            builder.append(")");
        }
        if (!TextUtils.isEmpty(workStatus)) {
            // getDimension returns pixels, truncated here to int, and the int AbsoluteSizeSpan
            // constructor takes pixels.
            int textSize = (int) mContext.getResources().getDimension(R.dimen.text_size_14);
            content = new SpannableString(workStatus);
            ForegroundColorSpan blueSpan = new ForegroundColorSpan(ActivityCompat.getColor(mContext, R.color.color_7C828A));
            content.setSpan(blueSpan, 0, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(textSize);
            content.setSpan(absoluteSizeSpan, 0, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append("  ").append(content);
        }
        return builder;
    }

    /**
     * Returns an empty keyword outside search mode, so highlight helpers find nothing to match
     * even when a keyword is still stored.
     */
    protected String keyword() {
        return isSearchMode ? keyword : "";
    }

    private boolean hasSearchKey() {
        return !TextUtils.isEmpty(keyword);
    }

    /**
     * Group avatars come from SessionCache. When that list is empty and the session has an icon
     * title, the title is parsed as a JSON array and each entry is appended to the same list.
     * optInt turns a non-integer entry into 0, and a parse failure leaves the list as it stood
     * before the failed entry.
     */
    protected CombinedFactory newCombinedFactory(IMSession session) {
        List<Integer> avatars = SessionCache.newCache().getGroupIconList(session.getSessionId());
        if (avatars.size() == 0 && !TextUtils.isEmpty(session.getIconTitle())) {
            JSONArray jsonArray = null;
            try {
                jsonArray = new JSONArray(session.getIconTitle());
                int size = jsonArray.length();
                for (int i = 0; i < size; i++) {
                    avatars.add(jsonArray.optInt(i, 0));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new CombinedFactoryImpl(mContext, session, avatars);
    }

    /**
     * Only accounts of type "account_unknown" are checked. Their extension is stripped of special
     * characters and then tested with DialerNumberUtils.allowedCall. Every other object, and every
     * other account type, returns false.
     */
    private boolean isCallDisabled(Object obj) {
        if (obj instanceof UCMContactAccount) {
            UCMContactAccount account = (UCMContactAccount) obj;
            if (!"account_unknown".equals(account.getAccount_type())) {
                return false;
            }
            if (!DialerNumberUtils.allowedCall(DialerNumberUtils.replaceSpecialCharacters(account.getExtension()))) {
                L.w(TAG, "isCallDisabled: the account phoneNumber is %s disable call", account
                    .getExtension());
                return true;
            }
        }
        return false;
    }
}
