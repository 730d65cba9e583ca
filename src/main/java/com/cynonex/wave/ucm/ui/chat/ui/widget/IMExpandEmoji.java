/*
 * Emoji picker panel that shows a grid of emoji from EmojiUtil beside a delete button, and passes
 * taps and deletes on to listeners the host registers. The constructor inflates the layout, then
 * binds the views, then fills the shared mEmojiBeans list that the adapter and every click handler
 * index by position. A long press opens a preview popup, which is created once and reused. A touch
 * listener on the grid closes that popup when the finger lifts or drags more than 10 pixels up or
 * down. The adapter adds one blank spacer cell after the emoji.
 */
package com.cynonex.wave.ucm.ui.chat.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.wave.chat.R;
import com.cynonex.wave.ucm.ui.chat.bean.EmojiBean;
import com.cynonex.wave.ucm.ui.chat.manager.EmojiGridLayoutManager;
import com.cynonex.wave.ucm.ui.chat.popup.EmojiPopup;
import com.cynonex.wave.ucm.ui.chat.util.EmojiUtil;

import java.util.ArrayList;
import java.util.List;

public class IMExpandEmoji extends FrameLayout {
    RecyclerView mRecyclerView;
    ImageButton mDeleteBtn;
    EmojiPopup mEmojiPopup;
    /**
     * Holds the emoji in display order; adapter positions and the stored listener positions both
     * index into this list, so it must not change between bind and click.
     */
    List<EmojiBean> mEmojiBeans = new ArrayList<>();
    EmojiAdapter mEmojiAdapter;

    LayoutInflater mInflater;

    OnDeleteClickListener mOnDeleteClickListener;
    OnEmojiItemClickListener mOnEmojiItemClickListener;
    /**
     * Y of the last ACTION_DOWN in the grid's pixel coordinates; reset to 0 on lift, and 0 turns
     * off the drag check in dismissEmoji.
     */
    float mTouchDownY;

    public IMExpandEmoji(@NonNull Context context) {
        this(context, null);
    }

    public IMExpandEmoji(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IMExpandEmoji(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mInflater = LayoutInflater.from(context);
        // Inflating with attachToRoot false and then calling addView uses the layout's own root
        // params, measured against this FrameLayout.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_im_emoji_expand, this, false);
        addView(view);
        // Must run after addView so findViewById can reach the inflated children, and before
        // setupRecyclerView, which uses mRecyclerView.
        findView();
        setupRecyclerView();
    }

    private void findView() {
        mRecyclerView = findViewById(R.id.recyclerView_emoji);
        mDeleteBtn = findViewById(R.id.btn_emoji_delete);

        // The listener field is read at click time, so setOnDeleteClickListener may be called
        // after construction.
        mDeleteBtn.setOnClickListener(v -> {
            if (mOnDeleteClickListener != null) {
                mOnDeleteClickListener.onDeleteClick();
            }
        });
    }

    private void setupRecyclerView() {
        List<EmojiBean> emojiBeans = EmojiUtil.getEmojiBeans();
        // Clearing first keeps the list from holding duplicates if setup runs more than once.
        mEmojiBeans.clear();
        mEmojiBeans.addAll(emojiBeans);

        mEmojiAdapter = new EmojiAdapter();
        mRecyclerView.setLayoutManager(new EmojiGridLayoutManager(getContext(), 7, 5));
        mRecyclerView.setAdapter(mEmojiAdapter);
        mRecyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent event) {
                dismissEmoji(event);
                // Returning the default result leaves the grid and its items to handle the event
                // as usual, so this listener only watches touches.
                return super.onInterceptTouchEvent(rv, event);
            }
        });
    }

    private void dismissEmoji(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mTouchDownY = event.getY();
        } else if (MotionEvent.ACTION_UP == event.getAction()) {
            mTouchDownY = 0;
            dismissEmojiPopup();
        } else if (MotionEvent.ACTION_MOVE == event.getAction()) {
            // Example: down at y=200, then a move to 212 differs by 12 > 10 and dismisses the
            // popup; a move to 205 does not.
            if (mTouchDownY > 0 && Math.abs(event.getY() - mTouchDownY) > 10) {
                dismissEmojiPopup();
            }
        }
    }

    private void dismissEmojiPopup() {
        if (mEmojiPopup != null) {
            mEmojiPopup.dismiss();
        }
    }

    private void showEmoji(View view, EmojiBean emojiBean) {
        // Created on the first long press and reused for each later one.
        if (mEmojiPopup == null) {
            mEmojiPopup = new EmojiPopup(getContext());
        }
        mEmojiPopup.show(view, emojiBean);
    }

    public void setOnEmojiItemClickListener(OnEmojiItemClickListener onEmojiItemClickListener) {
        mOnEmojiItemClickListener = onEmojiItemClickListener;
    }

    public void setOnDeleteClickListener(OnDeleteClickListener onDeleteClickListener) {
        mOnDeleteClickListener = onDeleteClickListener;
    }

    @interface ViewType {
        int EMOJI = 0;
        int EMPTY = 1;

    }

    private class EmojiAdapter extends RecyclerView.Adapter<EmojiViewHolder> {

        @Override
        public int getItemViewType(int position) {
            // The extra position equal to the list size is the spacer: with 100 emoji, positions
            // 0–99 are EMOJI and 100 is EMPTY.
            if (position == mEmojiBeans.size()) {
                return ViewType.EMPTY;
            }
            return ViewType.EMOJI;
        }

        @NonNull
        @Override
        public EmojiViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == ViewType.EMOJI) {
                return new EmojiViewHolder(mInflater.inflate(R.layout.item_emoji, parent, false));
            }
            // The spacer is a bare full-width View as tall as margin_48; it has no iv_tab_emoji
            // child, so its holder's ivEmoji is null.
            int tabIconMargin = getContext().getResources().getDimensionPixelSize(R.dimen.margin_48);
            View view = new View(getContext());
            view.setLayoutParams(new GridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, tabIconMargin));
            return new EmojiViewHolder(view);
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public void onBindViewHolder(@NonNull EmojiViewHolder holder, int position) {
            // Checks the type so the spacer, with its null ivEmoji, is never bound.
            if (getItemViewType(position) == ViewType.EMOJI) {
                EmojiBean emojiBean = mEmojiBeans.get(position);
                holder.ivEmoji.setImageResource(emojiBean.getEmojiRes());
                // New listeners on each bind because holders are recycled; each one keeps the
                // position of the cell it was bound to.
                holder.itemView.setOnClickListener(new OnItemClickImpl(position));
                holder.itemView.setOnLongClickListener(new OnChatEmojiItemLongClickImpl(position));
            }

        }

        @Override
        public int getItemCount() {
            // one trailing empty item as bottom spacing
            return mEmojiBeans.size() + 1;
        }
    }

    private static class EmojiViewHolder extends RecyclerView.ViewHolder {
        ImageView ivEmoji;

        public EmojiViewHolder(@NonNull View itemView) {
            super(itemView);
            ivEmoji = itemView.findViewById(R.id.iv_tab_emoji);
        }
    }

    private static class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    private class OnChatEmojiItemLongClickImpl implements OnLongClickListener {
        int position;

        public OnChatEmojiItemLongClickImpl(int position) {
            this.position = position;
        }

        @Override
        public boolean onLongClick(View v) {
            showEmoji(v, mEmojiBeans.get(position));
            // Returning true consumes the long press, so the click listener does not also fire and
            // insert the emoji.
            return true;
        }
    }

    private class OnItemClickImpl implements View.OnClickListener {
        int position;

        public OnItemClickImpl(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (mOnEmojiItemClickListener != null) {
                // Looks up the bean at the position stored at bind time and hands it to the host.
                mOnEmojiItemClickListener.onEmojiItemClick(mEmojiBeans.get(position));
            }
        }
    }

    public interface OnEmojiItemClickListener {
        void onEmojiItemClick(EmojiBean emojiBean);
    }

    public interface OnDeleteClickListener {
        void onDeleteClick();
    }

}
