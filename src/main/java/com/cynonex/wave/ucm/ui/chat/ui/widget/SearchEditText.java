/*
 * A search box built from an inflated layout holding an edit field, a clear button and a search
 * button. Key presses, clear taps and search taps are passed to one SearchEditListener. A text
 * watcher shows the clear button and switches the search icon when text is present, and hides it
 * and restores the icon when the field is empty.
 */
package com.cynonex.wave.ucm.ui.chat.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.cynonex.wave.chat.R;

/**
 * It registers itself as the listener on its own children, so onClick tells the buttons apart by
 * view id.
 */
public class SearchEditText extends ConstraintLayout implements View.OnKeyListener, View.OnClickListener, View.OnFocusChangeListener, TextWatcher {

    private EditText mEditText;
    private View mClearButton;
    private ImageView mSearchButton;

    public interface SearchEditListener {
        boolean onKey(int keyCode, KeyEvent event);
        void onClearText();
        void onSearch();
    }

    private SearchEditListener mListener;

    public SearchEditText(Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public SearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public SearchEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    public SearchEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Every constructor calls this after super; inflating with this as root makes the children
     * findable by id here.
     */
    public void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        inflate(context, R.layout.search_edit_text, this);
        setBackgroundResource(R.drawable.chat_group_search_background);
        mEditText = findViewById(R.id.edit_text);
        mEditText.setOnKeyListener(this);
        mEditText.setOnFocusChangeListener(this);
        mEditText.addTextChangedListener(this);
        mClearButton = findViewById(R.id.clear_button);
        mClearButton.setOnClickListener(this);
        mSearchButton = findViewById(R.id.search_button);
        mSearchButton.setOnClickListener(this);
        // Starts hidden with the default icon, matching the empty field.
        setClearButtonVisible(false);
    }

    public EditText getEditText() {
        return mEditText;
    }

    public String getText() {
        return mEditText.getEditableText().toString();
    }

    public void setListener(SearchEditListener listener) {
        this.mListener = listener;
    }

    public boolean requestFocusEdit() {
        return mEditText.requestFocus();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (mListener != null) {
            return mListener.onKey(keyCode, event);
        }
        return false;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.clear_button) {
            // Clearing triggers afterTextChanged at once, so the clear button is already hidden
            // when onClearText runs.
            mEditText.setText(null);
            if (mListener != null) {
                mListener.onClearText();
            }
        } else if (id == R.id.search_button) {
            if (mListener != null) {
                mListener.onSearch();
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        setClearButtonVisible(s.length() > 0);
    }

    /**
     * GONE removes the clear button from layout; the search icon changes in step with the button's
     * visibility.
     */
    private void setClearButtonVisible(boolean visible) {
        mClearButton.setVisibility(visible ? VISIBLE : GONE);
        mSearchButton.setImageResource(visible ? R.mipmap.ic_chat_search_item : R.mipmap.ic_chat_search_history_msg);
    }
}
