/*
 * A confirmation dialog with a message, an optional sub-message and one or two buttons, built as a
 * full-screen, transparent-window DialogFragment. A caller configures a Builder, calls build() and
 * then show(); the dialog keeps that same Builder object as mParams and reads text, colors, sizes
 * and listeners from it on every resume and configuration change. onCreateView inflates the
 * layout, onViewCreated finds its widgets, onActivityCreated puts that view into the dialog
 * created in onCreateDialog, and onResume sizes the window and fills in the widgets. Button
 * clicks, cancel and dismiss go through static listeners that hold the fragment only weakly. On
 * destroy the shared Builder loses its listeners and fragment manager.
 */
package com.cynonex.base.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.cynonex.im.sdk.common.IMLog;
import com.cynonex.wave.chat.R;
import com.cynonex.wave.ucm.ui.chat.util.L;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

public class DefaultDialog extends DialogFragment {
    public static final String TAG = "DefaultDialog";
    /**
     * Bundle key read in onActivityCreated to restore the dialog's own saved state after
     * recreation.
     */
    private static final String SAVED_DIALOG_STATE_TAG = "android:savedDialogState";
    protected TextView mDialogMessageTv;
    protected TextView mDialogSubMessageTv;
    protected TextView mDialogPositiveTv;
    protected TextView mDialogNegativeTv;

    protected View mVerticalLine;
    protected View mRootLayout;
    /**
     * The caller's Builder object itself, not a copy, so later changes to it and clear() in
     * onDestroy affect both sides.
     */
    protected Builder mParams;
    protected FragmentManager mFragmentManager;
    /**
     * Kept so onActivityCreated can give this dialog the fragment's view as its content.
     */
    protected Dialog mDialog;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        L.i(TAG, "onCreateView");
        // The title feature must be requested before content is set, which here happens later in
        // onActivityCreated.
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        return inflater.inflate(R.layout.dialog_base, container, false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Both listeners get the fragment only through a WeakReference, so the Dialog does not
        // hold the fragment strongly.
        mDialog = super.onCreateDialog(savedInstanceState);
        mDialog.setOnCancelListener(new OnLeakCancelListener(this));
        mDialog.setOnDismissListener(new OnLeakDismissListener(this));
        return mDialog;
    }

    /**
     * 调用父类时暂时关闭 showsDialog，使父类不设置内容视图，
     * 改为在此将 onCreateView 创建的 view 手动设置给 mDialog
     * */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setShowsDialog(false);
        super.onActivityCreated(savedInstanceState);
        setShowsDialog(true);

        if (mDialog != null) {
            View v = getView();
            if (v != null) {
                // A view that already has a parent would be a second child of another container,
                // so it is rejected before setContentView.
                if (v.getParent() != null) {
                    throw new IllegalStateException("DialogFragment can not be attached to a container view");
                }
                mDialog.setContentView(v);
            }
            final Activity activity = getActivity();
            if (activity != null) {
                mDialog.setOwnerActivity(activity);
            }
            // This is always false at this point. onResume later replaces it with
            // Builder.cancelable when mParams is present, and closes the dialog when it is not.
            mDialog.setCancelable(false);

            // Saved dialog state exists only when the fragment is recreated after its state was
            // saved; on a first show this block is skipped.
            if (savedInstanceState != null) {
                Bundle dialogState = savedInstanceState.getBundle(SAVED_DIALOG_STATE_TAG);
                if (dialogState != null) {
                    mDialog.onRestoreInstanceState(dialogState);
                }
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        L.i(TAG, "onViewCreated");
        findView(view);
    }

    private void findView(@NonNull View view) {
        mDialogMessageTv = (TextView) view.findViewById(R.id.tv_dialog_message);
        mDialogSubMessageTv = (TextView) view.findViewById(R.id.tv_dialog_sub_message);
        mDialogPositiveTv = (TextView) view.findViewById(R.id.tv_dialog_ok);
        mDialogNegativeTv = (TextView) view.findViewById(R.id.tv_dialog_cancel);
        mVerticalLine = view.findViewById(R.id.vertical_line);
        mRootLayout = view.findViewById(R.id.rootView);
    }

    @Override
    public void onStart() {
        super.onStart();
        L.i(TAG, "onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        L.i(TAG, "onResume");
        if (mParams == null) {
            // Recreated by the system without Builder: there is no text or listener to show, so
            // the dialog is closed rather than left blank and non-cancelable.
            dismiss();
            return;
        }

        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            if (window != null) {
                // The window takes the full display width and height, so taps outside the visible
                // card land on the layout's root view, which applyConfigure can wire to dismiss.
                WindowManager.LayoutParams params = window.getAttributes();
                params.width = getResources().getDisplayMetrics().widthPixels;
                params.height = getResources().getDisplayMetrics().heightPixels;
                window.setAttributes(params);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            // Always true here because of the early return above; the cancel flags come from the
            // Builder, which defaults to cancelable true and canceledOnTouchOutside false.
            if (mParams != null) {
                getDialog().setCancelable(mParams.cancelable);
                getDialog().setCanceledOnTouchOutside(mParams.canceledOnTouchOutside);
            }
        }
        applyConfigure();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        // Repeats the onResume sizing so that after rotation the window matches the new display
        // size, then reapplies the Builder values before the framework handles the change.
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                params.width = getResources().getDisplayMetrics().widthPixels;
                params.height = getResources().getDisplayMetrics().heightPixels;
                window.setAttributes(params);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            if (mParams != null) {
                getDialog().setCancelable(mParams.cancelable);
                getDialog().setCanceledOnTouchOutside(mParams.canceledOnTouchOutside);
            }
        }
        applyConfigure();
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Requires the widget fields from findView to be set and does nothing when mParams is null. It
     * runs on each resume and configuration change, so it must give the same result when run
     * again.
     */
    protected void applyConfigure() {
        if (mParams != null) {
            mDialogMessageTv.setTextColor(mParams.messageTextColor);
            mDialogMessageTv.setTextSize(mParams.messageTextSize);
            mDialogMessageTv.setGravity(mParams.messageGravity);
            mDialogMessageTv.setText(mParams.message);

            mDialogSubMessageTv.setTextColor(mParams.subMessageTextColor);
            mDialogSubMessageTv.setTextSize(mParams.subMessageTextSize);
            mDialogSubMessageTv.setGravity(mParams.subMessageGravity);
            mDialogSubMessageTv.setText(mParams.subMessage);

            mDialogPositiveTv.setText(mParams.positiveButtonText);
            mDialogPositiveTv.setTextColor(mParams.positiveButtonTextColor);
            mDialogPositiveTv.setTextSize(mParams.positiveButtonTextSize);

            mDialogNegativeTv.setText(mParams.negativeButtonText);
            mDialogNegativeTv.setTextColor(mParams.negativeButtonTextColor);
            mDialogNegativeTv.setTextSize(mParams.negativeButtonTextSize);

            // One listener object per button, each holding the fragment weakly; the listener tells
            // the two buttons apart by view id.
            mDialogNegativeTv.setOnClickListener(new OnLeakClickListener(this));
            mDialogPositiveTv.setOnClickListener(new OnLeakClickListener(this));

            // Hides the negative button and its divider, leaving only the positive button. This
            // branch never makes them visible again.
            if (mParams.isSingle) {
                mDialogNegativeTv.setVisibility(View.GONE);
                mVerticalLine.setVisibility(View.GONE);
            }

            // A non-empty sub-message is shown and raises the main message to size 18, replacing
            // messageTextSize. For example, the default 14 becomes 18 once setSubMessage("x") was
            // called; with null or "" the size stays 14.
            if (!TextUtils.isEmpty(mParams.subMessage)) {
                mDialogSubMessageTv.setVisibility(View.VISIBLE);
                mDialogMessageTv.setTextSize(18);
            }

            // Needed because the full-screen window would otherwise make the dialog's own
            // outside-touch area unreachable; the root layout's click acts as the outside tap.
            if (mParams.canceledOnTouchOutside) {
                mRootLayout.setOnClickListener(v -> dismiss());
            }
        }
    }

    /**
     * Called only from Builder.build(), before the fragment is shown, so mParams is set before any
     * lifecycle callback reads it.
     */
    private void apply(Builder params, FragmentManager manager) {
        mParams = params;
        mFragmentManager = manager;
    }

    /**
     * Uses the fragment manager taken from the Builder's Activity, with an empty tag. If the
     * normal show throws, for example because the activity's state has already been saved, it
     * falls back to a commit that allows state loss.
     */
    public void show() {
        try {
            show(mFragmentManager, "");
        } catch (Exception e) {
            e.printStackTrace();
            L.e(TAG, "Exception: %s", e.toString());
            showAllowingStateLoss(mFragmentManager, "");
        }
    }

    @Override
    public void showAllowingStateLoss(FragmentManager manager, String tag) {

        // Sets the framework's private flags through reflection, as a normal show would, so that a
        // later dismiss() treats this dialog as shown. If a field is absent or inaccessible the
        // error is printed and the show still goes ahead.
        try {
            Field field = DialogFragment.class.getDeclaredField("mDismissed");
            field.setAccessible(true);
            field.set(this, false);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }

        try {
            Field field = DialogFragment.class.getDeclaredField("mShownByMe");
            field.setAccessible(true);
            field.set(this, true);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }

        // The fragment is added without a container, so it shows only as a dialog;
        // commitAllowingStateLoss lets this succeed even after the activity saved its state.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops listeners and the fragment manager from the shared Builder, so the caller's
        // Builder cannot be used again for another dialog unless they are set anew.
        if (mParams != null) {
            mParams.clear();
        }
        L.i(TAG, "onDestroy");
    }

    /**
     * False before onCreateDialog has run and once the dialog has been dismissed or hidden.
     */
    public boolean isDialogFragmentShowing() {
        return getDialog() != null && getDialog().isShowing();
    }

    /**
     * The which argument is DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE, depending on the
     * button that was tapped.
     */
    public interface OnDialogClickListener {
        void onClick(View view, int which);
    }

    /**
     * Called after the dialog closes, whether from a button with autoCancelable, a cancel, or an
     * outside tap.
     */
    public interface OnDismissListener {
        void onDismiss();
    }

    /**
     * Holds every display setting and listener; the fields are package-private so the dialog and
     * its listeners read them directly.
     */
    public static class Builder {
        int messageTextColor;
        int subMessageTextColor;
        /**
         * Sizes are passed to TextView.setTextSize(float), which treats them as sp.
         */
        float messageTextSize = 14;
        float subMessageTextSize = 14;
        int messageGravity;
        int subMessageGravity;

        CharSequence message;
        CharSequence subMessage;

        float positiveButtonTextSize = 16;
        float negativeButtonTextSize = 16;
        int positiveButtonTextColor;
        int negativeButtonTextColor;

        CharSequence positiveButtonText;
        CharSequence negativeButtonText;

        OnDialogClickListener positiveClickListener;
        OnDialogClickListener negativeClickListener;

        FragmentManager fragmentManager;

        boolean cancelable;
        boolean canceledOnTouchOutside;
        boolean isSingle;
        /**
         * When true, either button dismisses the dialog after its listener has run.
         */
        boolean autoCancelable;

        OnDismissListener onDismissListener;

        /**
         * The Activity supplies colors, the default button texts and the framework fragment
         * manager, so the Builder must be made before show() with a live Activity.
         */
        public Builder(Activity context) {
            positiveButtonTextColor = ActivityCompat.getColor(context, R.color.color_4C9BE6);
            negativeButtonTextColor = ActivityCompat.getColor(context, R.color.color_4C9BE6);
            messageTextColor = ActivityCompat.getColor(context, R.color.color_333333);
            subMessageTextColor = ActivityCompat.getColor(context, R.color.color_7C828A);
            positiveButtonText = context.getString(R.string.chat_ok);
            negativeButtonText = context.getString(R.string.cancel);
            messageGravity = Gravity.CENTER;
            subMessageGravity = Gravity.CENTER;
            fragmentManager = context.getFragmentManager();
            cancelable = true;
            autoCancelable = true;
            canceledOnTouchOutside = false;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setSubMessage(CharSequence message) {
            this.subMessage = message;
            return this;
        }

        /**
         * Sets both text and listener together; passing a null listener removes one that was set
         * earlier, and a click then only dismisses if autoCancelable.
         */
        public Builder setPositiveButtonText(CharSequence text,
                                             OnDialogClickListener listener) {
            this.positiveButtonText = text;
            this.positiveClickListener = listener;
            return this;
        }

        public Builder setNegativeButtonText(CharSequence text,
                                             OnDialogClickListener listener) {
            this.negativeButtonText = text;
            this.negativeClickListener = listener;
            return this;
        }

        public Builder setMessageTextColor(@ColorInt int color) {
            this.messageTextColor = color;
            return this;
        }

        public Builder setSubMessageTextColor(@ColorInt int color) {
            this.subMessageTextColor = color;
            return this;
        }

        public Builder setPositiveButtonTextColor(@ColorInt int color) {
            this.positiveButtonTextColor = color;
            return this;
        }

        public Builder setNegativeButtonTextColor(@ColorInt int color) {
            this.negativeButtonTextColor = color;
            return this;
        }

        public Builder setMessageGravity(int gravity) {
            this.messageGravity = gravity;
            return this;
        }

        public Builder setSubMessageGravity(int gravity) {
            this.subMessageGravity = gravity;
            return this;
        }

        public Builder setCancelable(boolean val) {
            this.cancelable = val;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean val) {
            this.canceledOnTouchOutside = val;
            return this;
        }

        public Builder setAutoCancelable(boolean val) {
            this.autoCancelable = val;
            return this;
        }

        public Builder setPositiveClickListener(OnDialogClickListener listener) {
            this.positiveClickListener = listener;
            return this;
        }

        public Builder setNegativeClickListener(OnDialogClickListener listener) {
            this.negativeClickListener = listener;
            return this;
        }

        public Builder setMessageTextSize(float size) {
            this.messageTextSize = size;
            return this;
        }

        public Builder setSubMessageTextSize(float size) {
            this.subMessageTextSize = size;
            return this;
        }

        public Builder setPositiveButtonTextSize(float size) {
            this.positiveButtonTextSize = size;
            return this;
        }

        public Builder setNegativeButtonTextSize(float size) {
            this.negativeButtonTextSize = size;
            return this;
        }

        public Builder setSingle(boolean val) {
            this.isSingle = val;
            return this;
        }

        public Builder setOnDismissListener(OnDismissListener listener) {
            this.onDismissListener = listener;
            return this;
        }

        /**
         * Called from onDestroy; the text, color and size fields stay as they are.
         */
        public void clear() {
            onDismissListener = null;
            positiveClickListener = null;
            negativeClickListener = null;
            fragmentManager = null;
        }

        /**
         * Each call makes a new fragment, but all of them share this one Builder.
         */
        public DefaultDialog build() {
            DefaultDialog d = new DefaultDialog();
            d.apply(this, fragmentManager);
            return d;
        }
    }

    /**
     * Holds the dialog weakly, so a click that arrives after the fragment has been collected does
     * nothing.
     */
    protected static class OnLeakClickListener implements View.OnClickListener {
        WeakReference<DefaultDialog> reference;

        public OnLeakClickListener(DefaultDialog dialog) {
            reference = new WeakReference<>(dialog);
        }

        @Override
        public void onClick(View v) {
            try {
                // Any exception, including one thrown by a caller's listener, is caught and
                // printed, so a click never crashes through this path.
                DefaultDialog dialog = reference != null ? reference.get() : null;
                if (dialog != null) {
                    Builder params = dialog.mParams;
                    if (params != null) {
                        // Routing is by view id, so only the two button ids invoke a listener; the
                        // dismiss step below still runs for any view.
                        if (v.getId() == R.id.tv_dialog_ok) {
                            if (params.positiveClickListener != null) {
                                params.positiveClickListener.onClick(v, DialogInterface.BUTTON_POSITIVE);
                            } else {
                                L.e(TAG, "onClick: positiveClickListener is null");
                            }
                        } else if (v.getId() == R.id.tv_dialog_cancel) {
                            if (params.negativeClickListener != null) {
                                params.negativeClickListener.onClick(v, DialogInterface.BUTTON_NEGATIVE);
                            } else {
                                L.e(TAG, "onClick: negativeClickListener is null");
                            }
                        }
                        // Runs even when the matching listener is null, so with the default
                        // autoCancelable true a button with no listener still closes the dialog.
                        if (params.autoCancelable)
                            dialog.dismiss();
                    } else {
                        L.e(TAG, "onClick: params is null");
                    }
                } else {
                    L.e(TAG, "onClick: reference is null or reference get is null");
                }
            } catch (Exception e) {
                e.printStackTrace();
                L.e(TAG, "OnLeakClickListener exception " + e);
            }
        }
    }

    /**
     * Closes the fragment along with the dialog and then notifies the Builder's OnDismissListener.
     */
    protected static class OnLeakDismissListener implements DialogInterface.OnDismissListener {
        WeakReference<DefaultDialog> reference;

        public OnLeakDismissListener(DefaultDialog dialog) {
            reference = new WeakReference<>(dialog);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            IMLog.i(TAG, "onDismiss: ");
            try {
                DefaultDialog d = reference != null ? reference.get() : null;
                if (d != null) {
                    // Dismissing the fragment as well keeps the fragment from staying added after
                    // its dialog window has closed by back press or an outside tap.
                    d.dismiss();
                    Builder params = d.mParams;
                    // The listener is read after dismiss(), while mParams still holds it; clear()
                    // runs only later, in onDestroy.
                    if (params != null && params.onDismissListener != null) {
                        L.d(TAG, "dismiss listener");
                        params.onDismissListener.onDismiss();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                L.e(TAG, "OnLeakDismissListener exception " + e);
            }
        }
    }

    /**
     * On a cancel, such as a back press when cancelable is true, the fragment is dismissed too.
     */
    protected static class OnLeakCancelListener implements DialogInterface.OnCancelListener {
        WeakReference<DefaultDialog> reference;

        public OnLeakCancelListener(DefaultDialog dialog) {
            reference = new WeakReference<>(dialog);
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            IMLog.i(TAG, "onCancel: ");
            try {
                if (reference != null) {
                    DefaultDialog d = reference.get();
                    if (d != null) {
                        d.dismiss();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                L.e(TAG, "OnLeakCancelListener exception " + e);
            }
        }
    }
}
