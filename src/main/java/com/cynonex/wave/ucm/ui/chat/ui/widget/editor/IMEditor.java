/*
 * An IEditor that also serves as the toolbar action target, the source of the message body and the
 * source of member ids. Toolbar actions become spans through setSpan. onBlockBody builds the body
 * from the editor text and userIdList, which always returns an empty list.
 */
package com.cynonex.wave.ucm.ui.chat.ui.widget.editor;

import android.content.Context;

import com.cynonex.wave.ucm.ui.chat.ui.widget.editor.bean.EditorBody;
import com.cynonex.wave.ucm.ui.chat.ui.widget.editor.callback.OnActionClickListener;
import com.cynonex.wave.ucm.ui.chat.ui.widget.editor.callback.OnBlockBodyCallback;
import com.cynonex.wave.ucm.ui.chat.ui.widget.editor.callback.OnSessionMembersCallback;
import com.cynonex.wave.ucm.ui.chat.util.L;

import java.util.Collections;
import java.util.List;

public class IMEditor extends IEditor implements OnActionClickListener, OnBlockBodyCallback, OnSessionMembersCallback {
    private static final String TAG = "IMEditor";

    public IMEditor(Context pContext) {
        super(pContext);
    }

    @Override
    public void onAction(int pType, boolean pEnabled, String pAttr) {
        setSpan(pType, pEnabled, pAttr);
    }

    /**
     * Returns an EditorBody with two empty strings when the handler or editor is not set, instead
     * of failing.
     */
    @Override
    public EditorBody onBlockBody() {
        if (null == mEditTextHandler || null == mRichEditor) {
            L.e(TAG, "onBlockBody: mEditTextHandler or mRichEditor is null");
            return new EditorBody("", "");
        }
        return this.mEditTextHandler.blockBody(mRichEditor.getText(), this.userIdList());
    }

    /**
     * Returns the shared immutable empty list, so blockBody receives no ids.
     */
    @Override
    public List<String> userIdList() {
        return Collections.emptyList();
    }
}
