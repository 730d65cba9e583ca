package com.cynonex.wave.ucm.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.cynonex.wave.ucm.bean.LocalVersionUpdate;
import com.cynonex.wave.ucm.bean.json.VersionInfo;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.SharePreferenceUtil;
import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.view.MyScrollView;
import com.cynonex.wavesdk.R;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.List;

/**
 * Full-screen, transparent-window DialogFragment that shows the new version number, a bulleted
 * list of changes and buttons to update or postpone. It is configured only through Builder;
 * without mParams the content is never filled in.
 */
public class UpdateVersionDialog extends DialogFragment {
    private static final String SAVED_DIALOG_STATE_TAG = "android:savedDialogState";

    protected Builder mParams;
    protected View mVerticalLine;
    protected TextView mDialogMessageTv;
    protected TextView mDialogPositiveTv;
    protected TextView mDialogNegativeTv;
    protected TextView mAllUpdateTv;
    protected LinearLayout mContentLayout;
    protected MyScrollView mScrollView;
    protected FragmentManager mFragmentManager;
    protected Dialog mDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        L.i("UpdateVersionDialog", "onCreateView");
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        return inflater.inflate(R.layout.update_version_new, container, false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mDialog = super.onCreateDialog(savedInstanceState);
        mDialog.setOnCancelListener(new OnLeakCancelListener(this));
        mDialog.setOnDismissListener(new OnLeakDismissListener(this));
        return mDialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Showing is turned off around the super call so the base class does not set the content
        // view itself. The code below does that step, so it can force the dialog to be
        // non-cancelable first.
        setShowsDialog(false);
        super.onActivityCreated(savedInstanceState);
        setShowsDialog(true);

        final Dialog dialog = mDialog;
        if (dialog != null) {
            View view = getView();
            if (view != null) {
                if (view.getParent() != null) {
                    throw new IllegalStateException(
                            "DialogFragment can not be attached to a container view");
                }
                dialog.setContentView(view);
            }
            Activity activity = getActivity();
            if (activity != null) {
                dialog.setOwnerActivity(activity);
            }
            // This starts out non-cancelable. onResume and onConfigurationChanged then apply the
            // Builder's cancelable flag, so the dialog is locked only until the fragment resumes.
            dialog.setCancelable(false);
            if (savedInstanceState != null) {
                Bundle dialogState = savedInstanceState.getBundle(SAVED_DIALOG_STATE_TAG);
                if (dialogState != null) {
                    dialog.onRestoreInstanceState(dialogState);
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        L.i("UpdateVersionDialog", "onViewCreated");
        findView(view);
    }

    private void findView(View view) {
        mDialogMessageTv = view.findViewById(R.id.update_version_tv_title);
        mDialogPositiveTv = view.findViewById(R.id.tv_dialog_ok);
        mDialogNegativeTv = view.findViewById(R.id.tv_dialog_cancel);
        mVerticalLine = view.findViewById(R.id.vertical_line);
        mAllUpdateTv = view.findViewById(R.id.update_version_tv_more);
        mScrollView = view.findViewById(R.id.update_version_scrollview);
        mContentLayout = view.findViewById(R.id.update_version_content_layout);

        updateScrollMaxHeight();
    }

    private void updateScrollMaxHeight() {
        // The scroll area takes what is left of 84% of the screen after 292dp of fixed chrome.
        // Example: a 2000px screen at density 3 gives 1680 - 876 = 804px. On short screens the
        // result can be zero or negative.
        int maxHeight = (int) (Common.getScreenHeight(getContext()) * 0.84 - Common.dip2px(getContext(), 292f));
        mScrollView.setMaxHeight(maxHeight);
    }

    @Override
    public void onStart() {
        super.onStart();
        L.i("UpdateVersionDialog", "onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        L.i("UpdateVersionDialog", "onResume");
        if (getDialog() != null) {
            Window dialogWindow = getDialog().getWindow();
            if (dialogWindow != null) {
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                // The window is sized to the full display and given a transparent background, so
                // the layout draws its own card and backdrop. This repeats on configuration change
                // because the display size changes on rotation.
                lp.width = getResources().getDisplayMetrics().widthPixels;
                lp.height = getResources().getDisplayMetrics().heightPixels;
                dialogWindow.setAttributes(lp);
                dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            if (mParams != null) {
                getDialog().setCancelable(mParams.cancelable);
                getDialog().setCanceledOnTouchOutside(mParams.canceledOnTouchOutside);
            }
        }
        applyConfigure();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (getDialog() != null) {
            Window dialogWindow = getDialog().getWindow();
            if (dialogWindow != null) {
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                lp.width = getResources().getDisplayMetrics().widthPixels;
                lp.height = getResources().getDisplayMetrics().heightPixels;
                dialogWindow.setAttributes(lp);
                dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            if (mParams != null) {
                getDialog().setCancelable(mParams.cancelable);
                getDialog().setCanceledOnTouchOutside(mParams.canceledOnTouchOutside);
            }
        }
        updateScrollMaxHeight();
        applyConfigure();
        super.onConfigurationChanged(newConfig);
    }

    /**
     * This returns true when both version strings have the same number of dot-separated parts and
     * every part except the last matches. Example: "1.2.3" vs "1.2.9" is true, "1.3.0" vs "1.2.9"
     * is false. An empty or null input, or a differing part count, gives false.
     */
    private boolean isUpdateContent(String versionL, String versionS) {
        UCMLog.d("UpdateVersionDialog", "android_latest :" + versionL + "//" + versionS);
        if (TextUtils.isEmpty(versionL) || TextUtils.isEmpty(versionS)) {
            return false;
        }
        String[] versionArrS = versionS.split("\\.");
        String[] versionArrL = versionL.split("\\.");
        if (versionArrS.length != versionArrL.length) {
            return false;
        }

        // all parts except the last one must match
        int flag = versionArrS.length;
        for (int i = 0; i < versionArrS.length; i++) {
            if (i == flag - 1) {
                continue;
            }
            if (!versionArrS[i].equals(versionArrL[i])) {
                return false;
            }
        }
        return true;
    }

    protected void applyConfigure() {
        if (mParams != null) {
            mDialogMessageTv.setText(mParams.message);
            mDialogNegativeTv.setOnClickListener(new OnLeakClickListener(this));
            mDialogPositiveTv.setOnClickListener(new OnLeakClickListener(this));
            VersionInfo versionInfo = mParams.versionInfo;
            // The update is forced when the installed version is below android_earliest. In that
            // case the postpone button and its divider are hidden, and a fresh LocalVersionUpdate
            // replaces any stored postpone record.
            boolean isForceUpdate = Common.compareVersion(Common.getVersionName(getContext()), versionInfo.getAndroid_earliest()) < 0;
            if (isForceUpdate) {
                UCMConfig.instance().setLocalVersionUpdate(getContext(), new LocalVersionUpdate());
                mDialogNegativeTv.setVisibility(View.GONE);
                mVerticalLine.setVisibility(View.GONE);
            }

            // Old rows are cleared first because this method runs again on every resume and
            // configuration change. Without this the change list would be duplicated.
            mContentLayout.removeAllViews();
            int colorId = ContextCompat.getColor(getContext(), R.color.color_222222);
            int marginStart = (int) getResources().getDimension(R.dimen.size_2);
            int size = getResources().getDimensionPixelSize(R.dimen.text_size_14);
            String android_latest = versionInfo.getAndroid_latest();
            boolean isUpdateContent = isUpdateContent(android_latest, Common.getVersionName(getContext()));
            List<String> content;
            // The updatedcontent list is used only when the installed version differs from
            // android_latest in its last part alone, and only when that list is non-empty.
            // Otherwise the full content list is shown.
            if (isUpdateContent) {
                if (versionInfo.getUpdatedcontent().size() == 0) {
                    content = versionInfo.getContent();
                } else {
                    content = versionInfo.getUpdatedcontent();
                }
            } else {
                content = versionInfo.getContent();
            }
            UCMLog.d("UpdateVersionDialog", "isUpdateContent : " + isUpdateContent + ", content :" + content);
            for (String s : content) {
                ImageView imageView = new ImageView(getContext());
                imageView.setImageResource(R.mipmap.version_dot);
                TextView textView = new TextView(getContext());
                textView.setText(s);
                textView.setTextSize(size);
                // This second call sets the size in pixels and overrides the call above, which
                // would have read the same number as scaled pixels.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                textView.setTextColor(colorId);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMarginStart(marginStart);
                textView.setLayoutParams(layoutParams);
                LinearLayout linearLayout = new LinearLayout(getContext());
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                linearLayout.addView(imageView);
                linearLayout.addView(textView);
                mContentLayout.addView(linearLayout);
            }
            // The title is overwritten here with the formatted new-version text, so the earlier
            // setText of message only shows when this point is not reached.
            String formatText = String.format(getContext().getString(R.string.new_version), android_latest);
            mDialogMessageTv.setText(formatText);
            setValidView();
        }
    }

    private void setValidView() {
        String moreText = getContext().getString(R.string.all_changes);
        String text = String.format(getContext().getString(R.string.view_new), moreText);
        SpannableStringBuilder ss = new SpannableStringBuilder(text);
        // This colours only the first occurrence of the all_changes text inside the formatted
        // string. If the translation omits it, indexOf returns -1 and setSpan throws.
        int index = text.indexOf(moreText);
        ss.setSpan(new ForegroundColorSpan(ActivityCompat.getColor(getContext(), R.color.color_3890FF)), index, index + moreText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mAllUpdateTv.setText(ss);
        mAllUpdateTv.setOnClickListener(new OnLeakClickListener(this));
    }

    private void apply(Builder params, FragmentManager fm) {
        mParams = params;
        mFragmentManager = fm;
    }

    /**
     * show() may throw when state is already saved. The fallback adds the fragment with state loss
     * allowed. Both use an empty tag.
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
        try {
            Field dimiss = DialogFragment.class.getDeclaredField("mDismissed");
            dimiss.setAccessible(true);
            dimiss.set(this, false);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        try {
            Field shown = DialogFragment.class.getDeclaredField("mShownByMe");
            shown.setAccessible(true);
            shown.set(this, true);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing drops the Builder's links to the FragmentManager and listener. The Builder may
        // be held elsewhere after this fragment is gone.
        if (mParams != null) {
            mParams.clear();
        }
        L.d_debug(TAG, "onDestroy");
    }

    public boolean isDialogFragmentShowing() {
        return getDialog() != null && getDialog().isShowing();
    }

    /**
     * The listeners hold the fragment weakly, so a pending dialog callback does not keep it alive.
     * They do nothing once it has been collected.
     */
    protected static class OnLeakDismissListener implements DialogInterface.OnDismissListener {
        WeakReference<UpdateVersionDialog> reference;

        public OnLeakDismissListener(UpdateVersionDialog dialog) {
            reference = new WeakReference<UpdateVersionDialog>(dialog);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            try {
                if (reference != null) {
                    UpdateVersionDialog mDialog = reference.get();
                    if (mDialog != null) {
                        // The fragment is dismissed before the caller's listener runs. Any
                        // exception, including one thrown from the listener, is caught and logged.
                        mDialog.dismiss();
                        if (mDialog.mParams != null && mDialog.mParams.onDismissListener != null) {
                            L.d(TAG, "dismiss listener");
                            mDialog.mParams.onDismissListener.onDismiss();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                L.e(TAG, "OnLeakDismissListener exception " + e);
            }

        }
    }

    protected static class OnLeakCancelListener implements DialogInterface.OnCancelListener {
        WeakReference<UpdateVersionDialog> reference;

        public OnLeakCancelListener(UpdateVersionDialog dialog) {
            reference = new WeakReference<UpdateVersionDialog>(dialog);
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            try {
                if (reference != null) {
                    UpdateVersionDialog mDialog = reference.get();
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                L.e(TAG, "OnLeakCancelListener exception " + e);
            }

        }
    }

    protected static class OnLeakClickListener implements View.OnClickListener {
        WeakReference<UpdateVersionDialog> reference;

        public OnLeakClickListener(UpdateVersionDialog dialog) {
            reference = new WeakReference<UpdateVersionDialog>(dialog);
        }

        /**
         * A postponed version and the current UCM server are stored only when the dialog was
         * opened from home. Nothing is stored for other entry points.
         */
        private void doCancel(boolean isHome, Context context, String version) {
            UCMLog.d(TAG, "cancel ");
            if (isHome) {
                LocalVersionUpdate localVersionUpdate = UCMConfig.instance().getLocalVersionUpdate(context);
                localVersionUpdate.setVersion(version);
                localVersionUpdate.setServer(SharePreferenceUtil.getUCMServer(context));
                UCMConfig.instance().setLocalVersionUpdate(context, localVersionUpdate);
            }
        }

        @Override
        public void onClick(View v) {
            try {
                if (reference != null) {
                    UpdateVersionDialog mDialog = reference.get();
                    if (mDialog != null) {
                        Builder mParams = mDialog.mParams;
                        if (mParams != null) {
                            // The update button opens the download URL but leaves the dialog open.
                            // This is what keeps a forced update blocking.
                            if (v.getId() == R.id.tv_dialog_ok) {
                                String android_url = mParams.versionInfo.getAndroid_url();
                                Common.openBrowser(v.getContext(), android_url);
                            } else if (v.getId() == R.id.tv_dialog_cancel) {
                                doCancel(mParams.isHome, mDialog.getContext(), mParams.versionInfo.getAndroid_latest());
                                mDialog.dismiss();
                            } else if (v.getId() == R.id.update_version_tv_more) {
                                String android_release_url = mParams.versionInfo.getAndroid_release_url();
                                Common.openBrowser(v.getContext(), android_release_url);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                L.e(TAG, "OnLeakClickListener exception " + e);
            }

        }
    }

    public static class Builder {
        OnDismissListener onDismissListener;
        CharSequence message;
        CharSequence subMessage;
        VersionInfo versionInfo;
        boolean cancelable, canceledOnTouchOutside, isSingle, autoCancelable, isHome;
        FragmentManager fragmentManager;

        /**
         * Defaults: cancelable, auto-cancelable, not cancelable by touching outside, not from
         * home.
         */
        public Builder(Activity activity) {
            fragmentManager = activity.getFragmentManager();
            this.cancelable = true;
            this.autoCancelable = true;
            this.canceledOnTouchOutside = false;
            this.isHome = false;
        }

        public Builder setMessage(CharSequence sequence) {
            this.message = sequence;
            return this;
        }


        public Builder setVersionInfo(VersionInfo versionInfo) {
            this.versionInfo = versionInfo;

            // This disables cancelling when the app is below android_earliest. A later
            // setCancelable or setCanceledOnTouchOutside call still overrides it. versionInfo must
            // not be null.
            boolean isForceUpdate = Common.compareVersion(Common.getVersionName(UCMConfig.instance().getAppContext()), versionInfo.getAndroid_earliest()) < 0;
            this.cancelable = !isForceUpdate;
            this.canceledOnTouchOutside = !isForceUpdate;
            return this;
        }


        public Builder setHome(boolean isHome) {
            this.isHome = isHome;
            return this;
        }

        public Builder setSubMessage(CharSequence subMessage) {
            this.subMessage = subMessage;
            return this;
        }


        public Builder setCancelable(boolean value) {
            this.cancelable = value;
            return this;
        }


        public Builder setCanceledOnTouchOutside(boolean value) {
            this.canceledOnTouchOutside = value;
            return this;
        }

        public Builder setAutoCancelable(boolean value) {
            this.autoCancelable = value;
            return this;
        }


        public Builder setSingle(boolean value) {
            this.isSingle = value;
            return this;
        }

        public Builder setOnDismissListener(OnDismissListener onDismissListener) {
            this.onDismissListener = onDismissListener;
            return this;
        }

        public void clear() {
            this.onDismissListener = null;
            fragmentManager = null;
        }

        public UpdateVersionDialog build() {
            UpdateVersionDialog dialog = new UpdateVersionDialog();
            dialog.apply(this, fragmentManager);
            return dialog;
        }

    }

    public interface OnDismissListener {
        void onDismiss();
    }

    public interface OnDialogClickListener {
        void onClick(View view, int which);
    }

    public static final String TAG = "UpdateVersionDialog";
}
