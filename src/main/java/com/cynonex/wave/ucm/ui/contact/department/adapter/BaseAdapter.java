/*
 * Base RecyclerView adapter for department and contact lists: it holds the data list, the mode
 * flags (search, favorite, checkable, view-only), a search keyword and a match-range map, and
 * subclasses read all of these while binding rows. The click handlers are inner classes, so they
 * read the outer flags and listeners when the click happens, not when the row was bound.
 * getDisplayContactName builds a possibly highlighted name and hands it to checkMe, which wraps it
 * for the user's own account and appends a grey work-status suffix. The setters only store values
 * and none of them notifies the RecyclerView, so callers must refresh the list after changing
 * them.
 */
package com.cynonex.wave.ucm.ui.contact.department.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.ui.chat.task.search.Result;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.contact.department.OnItemClickListener;
import com.cynonex.wave.ucm.ui.invite.component.InviteComponent;
import com.cynonex.wavesdk.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseAdapter<VH extends RecyclerView.ViewHolder, T> extends RecyclerView.Adapter<VH> {
  public final static String TAG = "BaseAdapter";
  /**
   * Row kinds returned by subclasses from getItemViewType; subclasses choose between them in
   * onCreateViewHolder.
   */
  public final static int VIEW_TYPE_DEPARTMENT = 1;
  public final static int VIEW_TYPE_ACCOUNT = 2;
  public final static int VIEW_TYPE_ACCOUNT_UNKNOWN = 3;

  /**
   * Keyed by a contact's full display name. setMatchRangeMap copies entries into this map instead
   * of keeping the caller's map, so later changes to the caller's map do not reach the adapter.
   */
  protected Map<String, Result.MatchRange> matchRangeMap = new HashMap<>();
  protected boolean isSearchMode;
  protected boolean isFavorite;
  protected boolean isCheckable;
  protected boolean isOnlyView;
  protected String keyword;
  protected LayoutInflater mInflater;
  protected Context mContext;
  protected List<T> mData;
  protected OnItemClickListener<T> onItemClickListener;
  protected OnUnknownClickListener onUnknownClickListener;

  public BaseAdapter(Context context, List<T> data) {
    mContext = context;
    mData = data;
    mInflater = LayoutInflater.from(context);
  }

  public void setCheckable(boolean checkable) {
    isCheckable = checkable;
  }

  public void setSearchMode(boolean searchMode) {
    isSearchMode = searchMode;
  }

  public void setFavorite(boolean favorite) {
    isFavorite = favorite;
  }

  public void setOnlyView(boolean onlyView) {
    isOnlyView = onlyView;
  }

  public void setMatchRangeMap(Map<String, Result.MatchRange> matchRangeMap) {
    // Clearing first drops ranges from the previous search; a null argument makes putAll throw.
    this.matchRangeMap.clear();
    this.matchRangeMap.putAll(matchRangeMap);
  }

  public void setKeyword(String keyword) {
    this.keyword = keyword;
  }

  public void setOnItemClickListener(OnItemClickListener<T> onItemClickListener) {
    this.onItemClickListener = onItemClickListener;
  }

  public void setOnUnknownClickListener(OnUnknownClickListener listener) {
    this.onUnknownClickListener = listener;
  }

  /**
   * Click handler for a row's main action. It forwards isCheckable so the listener can tell a
   * selection toggle from a plain open.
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
      // Disabled objects are blocked only in selection mode, meaning checkable and not view-only;
      // in any other mode the click still reaches the listener.
      if (InviteComponent.newInstance().isDisable(obj)){
        if (!isOnlyView && isCheckable){
          L.w(TAG, "the object is not checkable");
          return;
        }
      }
      if (onItemClickListener != null) {
        onItemClickListener.onItemClick(position, (T) obj, isCheckable);
      }
    }
  }

  /**
   * Navigation click; it always passes false as the checkable flag, so the listener opens the item
   * even while the list is in selection mode.
   */
  public class OnNextClickImpl implements View.OnClickListener {
    int position;
    Object obj;

    public OnNextClickImpl(int position, Object obj) {
      this.position = position;
      this.obj = obj;
    }

    @Override
    public void onClick(View v) {
      if (onItemClickListener != null) {
        onItemClickListener.onItemClick(position, (T) obj, false);
      }
    }
  }

  public class OnUnknownClickImpl implements View.OnClickListener {
    UCMContactAccount account;
    int type;

    public OnUnknownClickImpl(UCMContactAccount account, int type) {
      this.account = account;
      this.type = type;
    }

    @Override
    public void onClick(View v) {
      if (onUnknownClickListener != null) {
        if (type == 0) {
          onUnknownClickListener.onDTMF(account);
        } else if (type == 1) {
          onUnknownClickListener.onCall(account);
        }
      }
    }
  }

  @Override
  public int getItemCount() {
    // A null list counts as empty rather than throwing.
    return mData != null ? mData.size() : 0;
  }

  protected boolean isChecked(Object obj) {
    return InviteComponent.newInstance().isChecked(obj);
  }

  /**
   * A precomputed match range stored for the exact full name takes priority; otherwise the name is
   * highlighted against the raw keyword. Outside search mode, or with an empty keyword, the plain
   * name is used. Every path ends in checkMe.
   */
  public SpannableStringBuilder getDisplayContactName(UCMContactAccount account) {
    String fullName = ContactHelper.fullName(mContext, account);
    SpannableString displaySpan = new SpannableString(fullName);
    if (isSearchMode && hasSearchKey()) {
      if (matchRangeMap.containsKey(fullName)) {
        ContactHelper.highlight(mContext, displaySpan, matchRangeMap.get(fullName));
      } else {
        displaySpan = ContactHelper.highlight(mContext, fullName, keyword);
      }
      return checkMe(account, displaySpan);
    }
    return checkMe(account, displaySpan);
  }

  private boolean hasSearchKey() {
    return !TextUtils.isEmpty(keyword);
  }

  /**
   * For the user's own account named "Ann" with status "Busy", the result is the me string, then
   * "(Ann)", then two spaces and "Busy", with only the status styled grey and smaller.
   */
  public SpannableStringBuilder checkMe(UCMContactAccount account, SpannableString displaySpan) {
    boolean isMe = ContactHelper.isMe(account);
    SpannableStringBuilder spannableBuilder = new SpannableStringBuilder();
    if (isMe) {
      spannableBuilder.append(mContext.getString(R.string.me)).append("(");
    }
    spannableBuilder.append(displaySpan);
    if (isMe) {
      spannableBuilder.append(")");
    }
    String workStatus = ContactHelper.getWorkStatus(mContext, account);
    if (!TextUtils.isEmpty(workStatus)) {
      // getDimension returns pixels, and the int AbsoluteSizeSpan constructor also reads its value
      // as pixels, so no unit conversion is needed.
      int textSize = (int) mContext.getResources().getDimension(R.dimen.text_size_14);
      SpannableString status = new SpannableString(workStatus);
      ForegroundColorSpan fcs = new ForegroundColorSpan(ActivityCompat.getColor(mContext, R.color.color_7C828A));
      status.setSpan(fcs, 0, status.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(textSize);
      status.setSpan(sizeSpan, 0, status.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      spannableBuilder.append("  ").append(status);
    }
    return spannableBuilder;
  }

  public interface OnUnknownClickListener {
    void onDTMF(UCMContactAccount account);
    void onCall(UCMContactAccount account);
  }
}
