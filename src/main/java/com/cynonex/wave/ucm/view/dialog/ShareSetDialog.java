/*
 * Bottom dialog offering three share choices: screen, whiteboard and document, each a layout with
 * an icon and a label. A cancel button dismisses it. The class only binds views and sizes the
 * window; callers use the getters to attach listeners or change icons and labels. On orientation
 * change the window fills the width in portrait and uses a fixed dimension in landscape, with the
 * height wrapping the content.
 */
package com.cynonex.wave.ucm.view.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.cynonex.wavesdk.R;

public class ShareSetDialog extends BottomDialog {
    private ConstraintLayout mShareScreen;
    private ConstraintLayout mWhiteBoard;
    private ConstraintLayout mShareDoc;

    private ImageView mShareScreenImg;
    private ImageView mWhiteBoardImg;
    private ImageView mShareDocImg;

    private TextView mBtnCancel;

    private TextView mShareScreenText;
    private TextView mWhiteBoardText;
    private TextView mShareDocText;
    private View mControlLayout;

    /**
     * Views are looked up once, after setContentView; only cancel gets a listener here.
     */
    public ShareSetDialog(Context context) {
        super(context);
        setContentView(R.layout.meeting_share_set);
        mShareScreen = findViewById(R.id.btn_share_screen);
        mWhiteBoard = findViewById(R.id.btn_white_board);
        mShareDoc = findViewById(R.id.btn_share_doc);
        mShareScreenImg = findViewById(R.id.share_screen_img);
        mWhiteBoardImg = findViewById(R.id.white_board_img);
        mShareDocImg = findViewById(R.id.share_doc_img);
        mBtnCancel = findViewById(R.id.btn_cancel);
        mShareScreenText = findViewById(R.id.share_screen_text);
        mWhiteBoardText = findViewById(R.id.white_board_text);
        mShareDocText = findViewById(R.id.share_doc_text);
        mBtnCancel.setOnClickListener(view -> dismiss());
        mControlLayout = findViewById(R.id.control_layout);
    }

    /**
     * Recomputes the width for the given orientation and keeps the height wrapping the content.
     * The caller decides when to call it.
     */
    @Override
    public void updateOrientation(boolean isLandscape) {
        getWindow().setLayout(getWindowWidth(isLandscape), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public int getWindowWidth(boolean isLandscape) {
        return isLandscape ? getLandscapeWindowWidth() : getPortraitWindowWidth();
    }

    @Override
    public int getPortraitWindowWidth() {
        // MATCH_PARENT is the layout constant -1, not a pixel count, so in portrait the window
        // spans the full width.
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getLandscapeWindowWidth() {
        // Landscape width comes from the size_375 dimension, converted to whole pixels for the
        // current screen density.
        return getContext().getResources().getDimensionPixelSize(R.dimen.size_375);
    }

    /**
     * The getters return the views bound in the constructor, so callers can add click handlers and
     * update icons or labels.
     */
    public ConstraintLayout getShareScreen() {
        return mShareScreen;
    }

    /**
     * Setters only replace the stored reference. The new view is not added to the layout and gets
     * no listener from this class.
     */
    public void setShareScreen(ConstraintLayout mShareScreen) {
        this.mShareScreen = mShareScreen;
    }

    public ConstraintLayout getWhiteBoard() {
        return mWhiteBoard;
    }

    public void setWhiteBoard(ConstraintLayout mWhiteBoard) {
        this.mWhiteBoard = mWhiteBoard;
    }

    public ConstraintLayout getShareDoc() {
        return mShareDoc;
    }

    public void setShareDoc(ConstraintLayout mShareDoc) {
        this.mShareDoc = mShareDoc;
    }

    public ImageView getShareScreenImg() {
        return mShareScreenImg;
    }

    public void setShareScreenImg(ImageView mShareScreenImg) {
        this.mShareScreenImg = mShareScreenImg;
    }

    public ImageView getWhiteBoardImg() {
        return mWhiteBoardImg;
    }

    public void setWhiteBoardImg(ImageView mWhiteBoardImg) {
        this.mWhiteBoardImg = mWhiteBoardImg;
    }

    public ImageView getShareDocImg() {
        return mShareDocImg;
    }

    public void setShareDocImg(ImageView mShareDocImg) {
        this.mShareDocImg = mShareDocImg;
    }

    public TextView getShareScreenText() {
        return mShareScreenText;
    }

    public void setShareScreenText(TextView mShareScreenText) {
        this.mShareScreenText = mShareScreenText;
    }

    public TextView getWhiteBoardText() {
        return mWhiteBoardText;
    }

    public void setWhiteBoardText(TextView mWhiteBoardText) {
        this.mWhiteBoardText = mWhiteBoardText;
    }

    public TextView getShareDocText() {
        return mShareDocText;
    }

    public void setShareDocText(TextView mShareDocText) {
        this.mShareDocText = mShareDocText;
    }

    public TextView getBtnCancel() {
        return mBtnCancel;
    }

    /**
     * The dismiss listener stays on the original cancel view; a replacement gets none from this
     * class.
     */
    public void setBtnCancel(TextView mBtnCancel) {
        this.mBtnCancel = mBtnCancel;
    }

    /**
     * Returns the control area looked up in the constructor.
     */
    public View getControlLayout() {
        return mControlLayout;
    }

    public void setControlLayout(View mControlLayout) {
        this.mControlLayout = mControlLayout;
    }
}
