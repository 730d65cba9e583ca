/*
 * Builds a chat message row in two steps: it inflates a shared outer layout, the sent or the
 * received variant chosen from the view type, and then inflates a type-specific content layout
 * into that layout's content frame. Callers set the inflater, parent, view type, content layout id
 * and attach flag on a Builder, call build, then call buildView.
 */
package com.cynonex.wave.ucm.ui.chat.ui.adapter.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cynonex.wavesdk.R;

public class ViewFactory {
    public static final String TAG = "ViewFactory";

    boolean attachToRoot;
    LayoutInflater inflater;
    ViewGroup parent;
    int viewType;
    int layoutResId;

    /**
     * Copies every Builder field here, so changing that Builder afterwards does not affect this
     * factory.
     */
    public ViewFactory(Builder builder) {
        attachToRoot = builder.attachToRoot;
        inflater = builder.inflater;
        parent = builder.parent;
        viewType = builder.viewType;
        layoutResId = builder.layoutResId;
    }

    /**
     * For example, viewType 1302 is in isSend's list, so the send base layout is used, while 1301
     * falls to the default and gets the from layout. The inflater must be set, since it is
     * dereferenced here.
     */
    public View buildView() {
        int base_layout = isSend(viewType) ? R.layout.item_chat_msg_base_send : R.layout.item_chat_msg_base_from;

        View view = inflater.inflate(base_layout, parent, attachToRoot);

        FrameLayout layout_content = view.findViewById(R.id.layout_content_parent);
        // Clears whatever the base layout put in the frame, so only this type's content layout
        // remains.
        layout_content.removeAllViews();

        layout_content.addView(inflater.inflate(layoutResId, layout_content, attachToRoot));

        return view;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Lists the sent types plus the auto-replied live chat type. Every other value counts as
     * received, including 0 when viewType was never set.
     */
    private boolean isSend(int viewType) {
        switch (viewType) {
            case ViewType.MESSAGE_TEXT_SEND:
            case ViewType.MESSAGE_TEXT_REPLIED_SEND:
            case ViewType.MESSAGE_IMAGE_SEND:
            case ViewType.MESSAGE_FILE_SEND:
            case ViewType.MESSAGE_MERGE_FWD_SEND:
            case ViewType.MESSAGE_ENCRYPT_SEND:
            case ViewType.MESSAGE_UNKNOWN_SEND:
            case ViewType.MESSAGE_VOTE_SEND:
            case ViewType.MESSAGE_QUESTIONNAIRE_SEND:
            case ViewType.MESSAGE_LIVECHAT_AUTO_REPLIED:
            case ViewType.MESSAGE_LIVE_CHAT_CALL_SEND:
            case ViewType.MESSAGE_LIVE_CHAT_JOIN_CONF_SEND:
            case ViewType.MESSAGE_LIVE_CHAT_NEXT_NODE_SEND:
            case ViewType.MESSAGE_LIVE_CHAT_NODES_SEND:
            case ViewType.MESSAGE_VOICE_SEND:
                return true;
            default:
                return false;
        }
    }

    public static class Builder {

        private boolean attachToRoot;
        private LayoutInflater inflater;
        private ViewGroup parent;
        private int viewType;
        private int layoutResId;

        public Builder inflater(LayoutInflater inflater) {
            this.inflater = inflater;
            return this;
        }

        public Builder parent(ViewGroup parent) {
            this.parent = parent;
            return this;
        }

        public Builder layoutResId(int layoutResId) {
            this.layoutResId = layoutResId;
            return this;
        }

        public Builder attachToRoot(boolean root) {
            this.attachToRoot = root;
            return this;
        }

        public Builder viewType(int viewType) {
            this.viewType = viewType;
            return this;
        }

        public ViewFactory build() {
            return new ViewFactory(this);
        }
    }
}
