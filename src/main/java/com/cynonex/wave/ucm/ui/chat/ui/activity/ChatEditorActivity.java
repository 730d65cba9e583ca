/*
 * Sets up a rich-text editor screen and shows one sample sentence styled in two views. IMEditor is
 * bound to the MessageEditText and the EditorToolbar. The same spans are applied to both views,
 * except for the underline: the SelectableTextView gets EditorUnderlineSpan and the plain TextView
 * gets the platform UnderlineSpan.
 */
package com.cynonex.wave.ucm.ui.chat.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cynonex.wave.ucm.ui.chat.ui.widget.MessageEditText;
import com.cynonex.wave.ucm.ui.chat.ui.widget.editor.EditorToolbar;
import com.cynonex.wave.ucm.ui.chat.ui.widget.editor.IMEditor;
import com.cynonex.wave.ucm.ui.chat.ui.widget.editor.span.EditorOrderedSpan;
import com.cynonex.wave.ucm.ui.chat.ui.widget.editor.span.EditorUnderlineSpan;
import com.cynonex.wave.ucm.ui.chat.ui.widget.selectabletextview.SelectableTextView;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wavesdk.R;

public class ChatEditorActivity extends AppCompatActivity {

    private static final String TAG = "ChatEditorActivity";

    SelectableTextView mSelectableTextView;
    TextView mTextView;
    MessageEditText mEditText;
    EditorToolbar mEditorToolbar;

    IMEditor mEditor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_editor);

        mSelectableTextView = findViewById(R.id.selectableTextView);
        mTextView = findViewById(R.id.textView);

        mEditText = findViewById(R.id.editText);
        mEditorToolbar = findViewById(R.id.editorToolbar);

        // The editor is handed the EditText and also registered as its text watcher, so every edit
        // made in the field reaches it.
        mEditor = new IMEditor(this);
        mEditor.setRichEditor(mEditText);
        mEditor.setEditorToolbar(mEditorToolbar);
        mEditText.addTextChangedListener(mEditor);
        // The listener receives (action, color, isMode) but onAction takes (action, isMode,
        // color), so the arguments are reordered here.
        mEditorToolbar.setOnToolbarButtonClickListener((action, color, isMode) -> {
            L.d(TAG, "onToolbarButtonClick: action = " + action + ", color = " + color + ", active = " + isMode);
            mEditor.onAction(action, isMode, color);
        });

        mEditText.setMaxLines(6);
        // The flags are OR-ed together: a text class with the multi-line flag and the filter
        // variation.
        mEditText.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_FILTER);
        SpannableStringBuilder sb = new SpannableStringBuilder("alex brown say hello, you are welcome and jiu tan ming hou guo to dan hang hai ri zhi android or IOS Web pc gong want qut cute !");
        // The red range starts at index 10 and ends 20 characters before the end, so it overlaps
        // both underline ranges below.
        sb.setSpan(new ForegroundColorSpan(Color.RED), 10, sb.length() - 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The underline ranges 0–30 and 40–end leave characters 30–39 without an underline.
        sb.setSpan(new EditorUnderlineSpan(), 0, 30, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(new EditorUnderlineSpan(), 40, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(new EditorOrderedSpan(1), 0, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mSelectableTextView.setDrawUnderline(true);
        mSelectableTextView.setText(sb);

        // A new builder is built instead of reusing sb, so the EditorUnderlineSpans set on the
        // first builder are not carried into the TextView, which gets UnderlineSpans instead.
        sb = new SpannableStringBuilder("alex brown say hello, you are welcome and jiu tan ming hou guo to dan hang hai ri zhi android or IOS Web pc gong want qut cute !");
        sb.setSpan(new ForegroundColorSpan(Color.RED), 10, sb.length() - 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(new UnderlineSpan(), 0, 30, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(new UnderlineSpan(), 40, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(new EditorOrderedSpan(1), 0, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTextView.setText(sb);

    }
}
