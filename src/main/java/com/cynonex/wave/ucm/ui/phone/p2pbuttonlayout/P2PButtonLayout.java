/*
 * Builds an in-call control panel from the inflated p2p_button_layout: a three-column grid of
 * action buttons, a single-row bottom bar and a DTMF numpad. Two string-array resources, named by
 * the P2PButton styleable attributes, decide which buttons appear and in what order. init reads
 * them, the init*Button methods turn each name into a P2PButtonType, and the setup*Button methods
 * create the views and record them in the fields that the getters return. Each rebuild clears its
 * grid first, so the grids hold only views from the latest build. Enabling and dimming act on
 * whatever children the two grids hold at call time.
 */
package com.cynonex.wave.ucm.ui.phone.p2pbuttonlayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.cynonex.wave.ucm.view.UCMDigit;
import com.cynonex.wavesdk.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class P2PButtonLayout extends ConstraintLayout {
    /**
     * Holds the action buttons built by setupMoreButton, three to a row.
     */
    private GridLayout mGrid;
    /**
     * Holds the bottom bar built by setupBottomButton, as one row with a column for each button.
     */
    private GridLayout mBottomGrid;


    private P2PDtmfNumpad mNumpad;

    /**
     * Each button has three references: the outer vertical container that carries the view id, its
     * icon and its label. The setup methods set them, and they stay null for a type that has never
     * been built.
     */
    private LinearLayout mMicButton;
    private ImageView mMicButtonImageView;
    private TextView mMicButtonTextView;
    private LinearLayout mCameraButton;
    private ImageView mCameraButtonImageView;
    private TextView mCameraButtonTextView;
    private LinearLayout mNewCallButton;
    private ImageView mNewCallButtonImageView;
    private TextView mNewCallButtonTextView;
    private LinearLayout mHoldButton;
    private ImageView mHoldButtonImageView;
    private TextView mHoldButtonTextView;
    private LinearLayout mTransferButton;
    private ImageView mTransferButtonImageView;
    private TextView mTransferButtonTextView;
    private LinearLayout mMoreButton;
    private ImageView mMoreButtonImageView;
    private TextView mMoreButtonTextView;

    private LinearLayout mEndButton;
    private ImageView mEndButtonImageView;
    private TextView mEndButtonTextView;
    private LinearLayout mKeyboardButton;
    private ImageView mKeyboardButtonImageView;
    private TextView mKeyboardButtonTextView;
    private LinearLayout mSoundButton;
    private ImageView mSoundButtonImageView;
    private TextView mSoundButtonTextView;

    /**
     * Button names as read from the styled attributes. setVideoVisible always starts from this
     * array and never shrinks it.
     */
    private String[] mMoreButtons;
    private String[] mBottomButtons;

    public P2PButtonLayout(Context context) {
        // Does not call init, so the grids, numpad, name arrays and button fields stay null, and
        // setSomeButtonEnabled would throw until init is called.
        super(context);
    }

    public P2PButtonLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs,0);
    }

    public P2PButtonLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context,attrs,defStyleAttr);
    }

    public void init(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr){
        // Inflates into this view itself, so the findViewById calls below search the new children.
        inflate(context, R.layout.p2p_button_layout,this);

        mGrid = findViewById(R.id.grid);
        mBottomGrid = findViewById(R.id.bottom_grid);
        // Both attributes hold string-array resource ids. getResourceId returns 0 when an
        // attribute is absent, and getStringArray(0) then throws Resources.NotFoundException, so
        // both attributes must be set in XML or in the style.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.P2PButton, defStyleAttr, 0);

        int moreResId = typedArray.getResourceId(R.styleable.P2PButton_p2p_more_buttons,0);
        int bottomResId = typedArray.getResourceId(R.styleable.P2PButton_p2p_bottom_buttons,0);

        mMoreButtons = getResources().getStringArray(moreResId);
        mBottomButtons = getResources().getStringArray(bottomResId);
        // Recycled only after both ids have been read, since a TypedArray must not be used after
        // recycle.
        typedArray.recycle();

        // The grids must be found above first, because both setup methods clear and then fill
        // them.
        initMoreButton(mMoreButtons);
        initBottomButton(mBottomButtons);


        mNumpad = findViewById(R.id.keypad);
        // The listener returns true for every key whatever its arguments, and P2PDtmfNumpad sets
        // this same listener on each of its digits.
        mNumpad.setOnkeyCodeInputListener(new UCMDigit.OnkeyCodeInputListener() {
            @Override
            public boolean onKeyCodeInput(boolean isDial, CharSequence keyCode, CharSequence digitsText) {
                return true;
            }
        });
        mNumpad.setPlayDtmf(true);

    }

    /**
     * Lets setVideoVisible pass a filtered list, which is turned into an array and follows the
     * same path.
     */
    public void initMoreButton(ArrayList<String> more){
        initMoreButton(more.toArray(new String[]{}));
    }

    /**
     * Maps names to types in order. Names not in the switch are dropped without error, and a
     * repeated name yields a repeated button. For example, {"mic", "foo", "hold"} gives [MIC,
     * HOLD], placed at columns 0 and 1 of row 0.
     */
    public void initMoreButton(String[] more){
        List<Integer> buttonList = new ArrayList<>();
        for (String button : more) {
            switch (button) {
                case "mic":         // Microphone
                    buttonList.add(P2PButtonType.MIC);
                    break;
                case "camera":      // Camera
                    buttonList.add(P2PButtonType.CAMERA);
                    break;
                case "new_call":    // New Call
                    buttonList.add(P2PButtonType.NEW_CALL);
                    break;
                case "hold":        // Hold
                    buttonList.add(P2PButtonType.HOLD);
                    break;
                case "transfer":    // Transfer
                    buttonList.add(P2PButtonType.TRANSFER);
                    break;
                case "more":        // More
                    buttonList.add(P2PButtonType.MORE);
                    break;
            }
        }
        setupMoreButton(buttonList);
    }

    /**
     * Every call clears the grid, so views from an earlier build are detached. Fields of a type
     * missing from this list are not cleared and keep pointing at those old views, or stay null.
     * New views start enabled at full alpha, so a rebuild drops any dimming set by
     * setSomeButtonEnabled.
     */
    public void setupMoreButton(List<Integer> mButtonType){
        mGrid.removeAllViews();

        for (int count = 0; count < mButtonType.size(); count++) {
            int rowQuality = 0;
            int columnQuality = count;

            // Repeated subtraction gives column = count % 3 and row = count / 3. For count 4 the
            // loop runs once, leaving column 1, row 1; count 7 ends at column 1, row 2.
            while (columnQuality > 2){
                columnQuality = columnQuality - 3;
                rowQuality +=1;
            }


            // This outer container stacks the icon holder above the label. It is the view that
            // gets the id and goes into the grid.
            LinearLayout mButton = new LinearLayout(getContext());
            mButton.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                    getResources().getDimensionPixelSize(R.dimen.size_64),
                    getResources().getDimensionPixelSize(R.dimen.size_64));
            buttonParams.gravity = Gravity.CENTER;

            // Inner size_64 by size_64 holder that draws p2p_button_bg behind the centred icon.
            LinearLayout Button = new LinearLayout(getContext());
            Button.setOrientation(LinearLayout.VERTICAL);
            Button.setBackgroundResource(R.drawable.p2p_button_bg);
            Button.setLayoutParams(buttonParams);
            Button.setGravity(Gravity.CENTER);

            LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            imageViewParams.gravity = Gravity.CENTER;

            ImageView imageView = new ImageView(getContext());
            imageView.setLayoutParams(imageViewParams);
            Button.addView(imageView);


            LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            textViewParams.topMargin = getResources().getDimensionPixelSize(R.dimen.size_4);
            textViewParams.gravity = Gravity.CENTER;

            TextView textView = new TextView(getContext());
            textView.setLayoutParams(textViewParams);
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(12f);
            textView.setMaxWidth(getResources().getDimensionPixelSize(R.dimen.size_104));
            textView.setTextAlignment(TEXT_ALIGNMENT_CENTER);
            // Bottom padding on the label leaves space below each button inside its grid cell.
            textView.setPadding(0,0,0,getResources().getDimensionPixelSize(R.dimen.size_20));


            // A type outside these six cases still gets a container, but with no id, icon or label
            // text. With a repeated type, the fields end up holding the last one built.
            switch (mButtonType.get(count)){
                case P2PButtonType.MIC:
                    imageView.setImageResource(R.mipmap.p2p_btn_mic);
                    textView.setText(R.string.mic);
                    mMicButton = mButton;
                    mMicButtonImageView = imageView;
                    mMicButtonTextView = textView;
                    mButton.setId(R.id.bt_p2p_audio);
                    break;
                case P2PButtonType.CAMERA:
                    imageView.setImageResource(R.mipmap.p2p_btn_camera);
                    textView.setText(R.string.camera);
                    mCameraButton = mButton;
                    mCameraButtonImageView = imageView;
                    mCameraButtonTextView = textView;
                    mButton.setId(R.id.bt_p2p_video);
                    break;
                case P2PButtonType.NEW_CALL:
                    imageView.setImageResource(R.mipmap.p2p_btn_new_call);
                    textView.setText(R.string.new_call);
                    mNewCallButton = mButton;
                    mNewCallButtonImageView = imageView;
                    mNewCallButtonTextView = textView;
                    mButton.setId(R.id.bt_p2p_new_call);
                    break;
                case P2PButtonType.HOLD:
                    imageView.setImageResource(R.mipmap.p2p_btn_hold);
                    textView.setText(R.string.more_hold);
                    mHoldButton = mButton;
                    mHoldButtonImageView = imageView;
                    mHoldButtonTextView = textView;
                    mButton.setId(R.id.bt_p2p_hold);
                    break;
                case P2PButtonType.TRANSFER:
                    imageView.setImageResource(R.mipmap.p2p_btn_transfer);
                    textView.setText(R.string.more_transfer);
                    mTransferButton = mButton;
                    mTransferButtonImageView = imageView;
                    mTransferButtonTextView = textView;
                    mButton.setId(R.id.bt_p2p_transfer);
                    break;
                case P2PButtonType.MORE:
                    imageView.setImageResource(R.mipmap.p2p_btn_more);
                    textView.setText(R.string.more);
                    mMoreButton = mButton;
                    mMoreButtonImageView = imageView;
                    mMoreButtonTextView = textView;
                    mButton.setId(R.id.bt_p2p_more);
                    break;
            }

            mButton.addView(Button);
            mButton.addView(textView);
            // Weight 1 on both specs shares the grid's spare space evenly between columns and
            // between rows.
            GridLayout.Spec columnSpec = GridLayout.spec(columnQuality,1,1f);
            GridLayout.Spec rowSpec = GridLayout.spec(rowQuality,1,1f);
            GridLayout.LayoutParams gridLayoutParams = new GridLayout.LayoutParams();
            gridLayoutParams.columnSpec = columnSpec;
            gridLayoutParams.rowSpec = rowSpec;
            gridLayoutParams.setGravity(Gravity.CENTER);
            // The minimum width equals the label's maximum width, size_104, so each cell is at
            // least as wide as its widest possible label.
            mButton.setMinimumWidth(getResources().getDimensionPixelSize(R.dimen.size_104));
            mGrid.addView(mButton,gridLayoutParams);

        }
    }

    /**
     * Same mapping rules as initMoreButton, but for the bottom names: unknown names are dropped
     * and order is kept.
     */
    public void initBottomButton(String[] bottom){
        List<Integer> buttonList = new ArrayList<>();
        for (String button : bottom) {
            switch (button) {
                case "keypad":      // DTMF keyboard
                    buttonList.add(P2PButtonType.KEYPAD);
                    break;
                case "end":         // Hang up
                    buttonList.add(P2PButtonType.END);
                    break;
                case "sound":       // Audio source
                    buttonList.add(P2PButtonType.SOUND);
                    break;
            }
        }
        setupBottomButton(buttonList);
    }

    /**
     * Like setupMoreButton, this clears the grid before rebuilding and leaves fields of absent
     * types as they were. Here every button goes in row 0 at column count, so three names fill
     * columns 0, 1 and 2.
     */
    public void setupBottomButton(List<Integer> mButtonType){
        mBottomGrid.removeAllViews();

        for (int count = 0; count < mButtonType.size(); count++) {

            LinearLayout mButton = new LinearLayout(getContext());
            mButton.setOrientation(LinearLayout.VERTICAL);

            LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            imageViewParams.gravity = Gravity.CENTER;

            ImageView imageViews = new ImageView(getContext());

            LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            // KEYPAD and SOUND get a size_4 gap above the icon and size_8 above the label. END
            // gets no icon gap and size_4 above the label.
            boolean templeBtn = (mButtonType.get(count) == P2PButtonType.KEYPAD || mButtonType.get(count) == P2PButtonType.SOUND);
            imageViewParams.topMargin = templeBtn ? getResources().getDimensionPixelSize(R.dimen.size_4) : 0;
            textViewParams.topMargin = getResources().getDimensionPixelSize(templeBtn? R.dimen.size_8 : R.dimen.size_4);
            textViewParams.gravity = Gravity.CENTER;

            TextView textViews = new TextView(getContext());
            textViews.setTextColor(Color.WHITE);
            textViews.setTextSize(12f);
            textViews.setMaxWidth(getResources().getDimensionPixelSize(R.dimen.size_104));
            textViews.setTextAlignment(TEXT_ALIGNMENT_CENTER);
            textViews.setPadding(0,0,0,getResources().getDimensionPixelSize(R.dimen.size_20));

            switch (mButtonType.get(count)){
                case P2PButtonType.KEYPAD:
                    imageViews.setImageResource(R.mipmap.p2p_btn_keyboard);
                    textViews.setText(R.string.more_dtmf);
                    mKeyboardButton = mButton;
                    mKeyboardButtonImageView = imageViews;
                    mKeyboardButtonTextView = textViews;
                    mButton.setId(R.id.bt_p2p_keypad);
                    break;
                case P2PButtonType.END:
                    imageViews.setImageResource(R.mipmap.p2p_btn_end);
                    textViews.setText(R.string.hand_up);
                    mEndButton = mButton;
                    mEndButtonImageView = imageViews;
                    mEndButtonTextView = textViews;
                    mButton.setId(R.id.bt_p2p_end);
                    break;
                // SOUND sets no label text, so its label stays empty unless a caller sets it
                // through getSoundButtonTextView.
                case P2PButtonType.SOUND:
                    imageViews.setImageResource(R.mipmap.p2p_btn_handsfree);
                    mSoundButton = mButton;
                    mSoundButtonImageView = imageViews;
                    mSoundButtonTextView = textViews;
                    mButton.setId(R.id.bt_p2p_sound);
                    break;
            }

            // The icon and label are added with the params built above, so their margins take
            // effect only here.
            mButton.addView(imageViews,imageViewParams);
            mButton.addView(textViews,textViewParams);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT
            );
            mButton.setLayoutParams(layoutParams);
            GridLayout.Spec columnSpec = GridLayout.spec(count,1,1f);
            GridLayout.Spec rowSpec = GridLayout.spec(0,1,1f);
            GridLayout.LayoutParams gridLayoutParams = new GridLayout.LayoutParams();
            gridLayoutParams.columnSpec = columnSpec;
            gridLayoutParams.rowSpec = rowSpec;
            gridLayoutParams.setGravity(Gravity.CENTER);
            mButton.setMinimumWidth(getResources().getDimensionPixelSize(R.dimen.size_104));
            mBottomGrid.addView(mButton,gridLayoutParams);
        }

    }

    /**
     * The changed layout params are set back on the grid, which requests a relayout so the new
     * margin shows at once.
     */
    public void changePadLayout(boolean isLargeLayout) {
        // The cast succeeds only while mGrid's direct parent is a ConstraintLayout; otherwise it
        // throws ClassCastException.
        ConstraintLayout.LayoutParams gridParams = (LayoutParams) mGrid.getLayoutParams();
        // true picks size_10 as the grid's bottom margin, and false picks margin_48.
        gridParams.bottomMargin = getResources().getDimensionPixelSize(isLargeLayout ? R.dimen.size_10 : R.dimen.margin_48);
        mGrid.setLayoutParams(gridParams);
    }

    public void setVideoVisible(boolean visibility) {
        // Null only when init never ran, as with the single-argument constructor.
        if (mMoreButtons == null) {
            return;
        }

        // Starts from the attribute list every time, so calling with true after false brings the
        // camera button back. remove drops only the first "camera" entry.
        ArrayList<String> moreButtons = new ArrayList<>(Arrays.asList(mMoreButtons));
            if (!visibility) {
                moreButtons.remove("camera");
            }

        // This goes through a full rebuild, so any dimming from setSomeButtonEnabled is lost and
        // has to be applied again.
        initMoreButton(moreButtons);
    }

    /**
     * Walks the current children of both grids. The end and sound buttons are left as they are.
     */
    public void setSomeButtonEnabled(boolean enabled){
        int gridCount =mGrid.getChildCount();
        for (int childIndex = 0; childIndex < gridCount; childIndex++){
            View childView = mGrid.getChildAt(childIndex);
            doChangeSomeButtonEnabled(childView,enabled);
        }


        int gridBCount =mBottomGrid.getChildCount();
        for (int childIndex = 0; childIndex < gridBCount; childIndex++){
            View childView = mBottomGrid.getChildAt(childIndex);
            doChangeSomeButtonEnabled(childView,enabled);
        }

    }

    private void doChangeSomeButtonEnabled(View view, boolean enabled){
        // Checks the ids set in the setup methods, so a child without an id, such as the container
        // of an unknown type, is still changed.
        if (view.getId() != R.id.bt_p2p_end && view.getId() != R.id.bt_p2p_sound){
            view.setEnabled(enabled);
            // Disabled buttons are drawn at 40% opacity.
            view.setAlpha(enabled ? 1f : 0.4f);
        }
    }

    /**
     * Each getter returns the view from the latest build of that type, or null if it has never
     * been built. A view from an earlier build may no longer be in a grid.
     */
    public LinearLayout getMicButton() {
        return mMicButton;
    }

    public ImageView getMicButtonImageView() {
        return mMicButtonImageView;
    }

    public TextView getMicButtonTextView() {
        return mMicButtonTextView;
    }

    public LinearLayout getCameraButton() {
        return mCameraButton;
    }

    public ImageView getCameraButtonImageView() {
        return mCameraButtonImageView;
    }

    public TextView getCameraButtonTextView() {
        return mCameraButtonTextView;
    }

    public LinearLayout getNewCallButton() {
        return mNewCallButton;
    }

    public ImageView getNewCallButtonImageView() {
        return mNewCallButtonImageView;
    }

    public TextView getNewCallButtonTextView() {
        return mNewCallButtonTextView;
    }

    public LinearLayout getHoldButton() {
        return mHoldButton;
    }

    public ImageView getHoldButtonImageView() {
        return mHoldButtonImageView;
    }

    public TextView getHoldButtonTextView() {
        return mHoldButtonTextView;
    }

    public LinearLayout getTransferButton() {
        return mTransferButton;
    }

    public ImageView getTransferButtonImageView() {
        return mTransferButtonImageView;
    }

    public TextView getTransferButtonTextView() {
        return mTransferButtonTextView;
    }

    public LinearLayout getMoreButton() {
        return mMoreButton;
    }

    public ImageView getMoreButtonImageView() {
        return mMoreButtonImageView;
    }

    public TextView getMoreButtonTextView() {
        return mMoreButtonTextView;
    }

    public LinearLayout getEndButton() {
        return mEndButton;
    }

    public ImageView getEndButtonImageView() {
        return mEndButtonImageView;
    }

    public TextView getEndButtonTextView() {
        return mEndButtonTextView;
    }

    public LinearLayout getKeyboardButton() {
        return mKeyboardButton;
    }

    public ImageView getKeyboardButtonImageView() {
        return mKeyboardButtonImageView;
    }

    public TextView getKeyboardButtonTextView() {
        return mKeyboardButtonTextView;
    }

    public LinearLayout getSoundButton() {
        return mSoundButton;
    }

    public ImageView getSoundButtonImageView() {
        return mSoundButtonImageView;
    }

    public TextView getSoundButtonTextView() {
        return mSoundButtonTextView;
    }
}
