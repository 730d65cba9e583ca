/*
 * Hosts the call-transfer screens and hands the chosen target back to its caller through the
 * launching Intent as the activity result. onCreate reads the line id and hold flag from that
 * Intent, then shows TransferFragment. Other screens, such as contact search, are stacked on top
 * with startFragment under one shared tag, so back presses can be routed to them. transferToNumber
 * validates a number and transferToLine takes a line id. Both write extras into the launching
 * Intent, set mHasResult and call finish, which turns that flag into RESULT_OK or RESULT_CANCELED.
 */
package com.cynonex.wave.ucm.ui.phone;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.enums.SearchContactMode;
import com.cynonex.wave.ucm.ui.base.BaseDelayActivity;
import com.cynonex.wave.ucm.ui.chat.listener.IBackPressedListener;
import com.cynonex.wave.ucm.ui.contact.UCMContactsFragment;
import com.cynonex.wave.ucm.ui.contact.entity.UCMContactInfo;
import com.cynonex.wave.ucm.ui.invite.ui.InviteContactSearchFragment;
import com.cynonex.wavesdk.R;
import com.garnelio.common.Log;
import com.garnelio.common.Utils;
import com.garnelio.phone.base.LineStatusBase;
import com.garnelio.phone.bean.LineObj;
import com.garnelio.phone.manager.StateCache;

import java.util.List;

/**
 * The transfer activity.
 */
public class TransferActivity extends BaseDelayActivity {
    private static final String TAG = "TransferA";
    public static final String TRANSFER_BLIND = "transfertype";
    public static final String TRANSFER_NUMBER = "transfernumber";
    public static final String TRANSFER_RAW_NUMBER = "transfer_raw_number";
    public static final String TRANSFER_LINE = "transferline";
    public static final String DO_HOLD = "do_hold";
    public static final String TRANSFER_TO_LINE = "transfertoline";
    public static final int TRANSFER_REQUESTCODE = 1009;

    private static final String TAG_MEETING_DETAIL = "transfer_fragment";

    private TransferFragment mTransferFragment;

    private Fragment mCurrentFragment;
    /**
     * The line being transferred, looked up once at creation. It is null when no line matches the
     * id, and transferToNumber then does nothing.
     */
    private LineObj mLauchTransferLine;
    /**
     * Static, so there is one value for the whole process. Each launch sets it from its Intent,
     * and the first isDoHold call clears it.
     */
    private static boolean sDoHold = false;

    /**
     * Every fragment added through startFragment gets this same tag, which onBackPressed uses to
     * find the stacked screen.
     */
    private final String OTHER_TAG = "other";

    /**
     * Re-entry guard so a second tap cannot start another transfer while one is being handled.
     */
    private boolean mLock = false;
    /**
     * Decides which result code finish reports.
     */
    private boolean mHasResult = false;

    @Override
    protected void onCreate(Bundle args) {
        super.onCreate(args);
        setContentView(R.layout.transfer_activity);
        Intent intent = getIntent();
        if (intent != null) {
            // The value is -1 when the Intent carries no line extra.
            int lineId = intent.getIntExtra(TRANSFER_LINE, -1);
            setLineId(lineId);
            mLauchTransferLine = LineStatusBase.instance().getLineObj(lineId);

            sDoHold = intent.getBooleanExtra(DO_HOLD, false);
        }
        initFragment();
    }

    public static boolean isDoHold() {
        // Read-and-clear: the first call after a launch returns the flag, and later calls return
        // false until another launch sets it again.
        boolean doHold = sDoHold;
        sDoHold = false;
        return doHold;
    }

    private void initFragment() {
        mTransferFragment = new TransferFragment();
        switchFragment(mTransferFragment, TAG_MEETING_DETAIL);
        // The commit in switchFragment is only scheduled, so the fragment already holds the Intent
        // when the fragment manager later runs the transaction.
        mTransferFragment.setIntent(getIntent());
    }

    @Override
    public void finish() {
        if (mHasResult) {
            // The launching Intent itself is returned as result data, carrying any extras the
            // transfer methods added.
            setResult(Activity.RESULT_OK, getIntent());
        } else {
            setResult(Activity.RESULT_CANCELED, getIntent());
        }
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is raised while this screen is in front and lowered again in onPause.
        StateCache.IS_INCALL_TEMP_ACTIVITY_SHOW = true;
        Log.d(TAG, "onResume===========");
    }

    @Override
    protected void onPause() {
        super.onPause();
        StateCache.IS_INCALL_TEMP_ACTIVITY_SHOW = false;
        Log.d(TAG, "onPause===========");
    }

    private void switchFragment(Fragment targetFragment, String tag) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // On the first switch there is nothing to hide, so the target is only added.
        if (mCurrentFragment == null) {
            transaction.add(R.id.transfer_fragment, targetFragment, tag).show(targetFragment);
        } else {
            Fragment tempFragment = fragmentManager.findFragmentByTag(tag);
            // The target is added only when neither this instance nor any fragment with the tag is
            // present. Otherwise visibility is just swapped, so duplicates are never added.
            if (!targetFragment.isAdded() && tempFragment == null) {
                transaction.add(R.id.transfer_fragment, targetFragment, tag)
                        .hide(mCurrentFragment).show(targetFragment);
            } else {
                transaction.hide(mCurrentFragment).show(targetFragment);
            }
        }
        mCurrentFragment = targetFragment;
        // commitAllowingStateLoss lets the switch go ahead even after the state was saved, at the
        // cost of losing it if the activity is restored.
        transaction.commitAllowingStateLoss();
    }

    public void startFragment(Fragment fragment) {
        startFragment(fragment, true, null);
    }

    public void startFragment(Fragment fragment, boolean isBackStack) {
        startFragment(fragment, isBackStack, null);
    }

    public void askTransferType(UCMContactAccount account) {
        if (mTransferFragment != null) mTransferFragment.askTransferType(account);
    }

    public void askTransferType(UCMContactInfo contactInfo) {
        if (mTransferFragment != null) mTransferFragment.askTransferType(contactInfo);
    }


    public void toSearch() {
        startFragment(InviteContactSearchFragment.newInstance(SearchContactMode.TRANSFER));
    }


    /**
     * Returns false when the fragment manager rejects the transaction with IllegalStateException.
     */
    public boolean startFragment(Fragment fragment, boolean isBackStack, String tag) {
        try {
            FragmentManager fm = getFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            if (isBackStack) {
                // With the back-stack entry, Back undoes this transaction and shows the hidden
                // fragments again.
                transaction.addToBackStack(tag);
            }
            // All attached fragments, including the transfer fragment, are hidden so only the new
            // one shows.
            hideFragment(fm, transaction);

            if (!fragment.isAdded()) {
                transaction.add(R.id.transfer_fragment, fragment, OTHER_TAG);
            }
            transaction.show(fragment);
            transaction.commitAllowingStateLoss();
            // Runs the commit at once, so the fragment is attached by the time this method returns
            // true.
            fm.executePendingTransactions();
            return true;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            Log.d(TAG, "startFragment IllegalStateException : " + e);
            return false;
        }
    }

    private void hideFragment(FragmentManager fm, FragmentTransaction transaction) {
        List<Fragment> fragments = fm.getFragments();
        for (Fragment fragment : fragments) {
            transaction.hide(fragment);
        }
    }

    @Override
    public void onBackPressed() {
        // A stacked screen that returns true has handled Back itself. Otherwise the default runs,
        // which pops the back stack or finishes the activity.
        Fragment otherFragment = getFragmentManager().findFragmentByTag(OTHER_TAG);
        if (otherFragment instanceof IBackPressedListener) {
            if (((IBackPressedListener) otherFragment).onBackPressed()) {
                return;
            }
        } else if (otherFragment instanceof UCMContactsFragment) {
            if (((UCMContactsFragment) otherFragment).onChildBackPressed()) {
                return;
            }
        }

        super.onBackPressed();
    }

    public void transferToNumber(String number, String rawNumber, boolean isBlind) {
        UCMLog.i(TAG, "transferToNumber: number="+number+", rawNumber="+rawNumber);
        if (mLauchTransferLine == null) {
            return;
        }
        // The lock is taken before validation and released in finally. It covers every early
        // return with a toast as well as the path through finish.
        if (mLock) return;
        mLock = true;

        try {
            if (TextUtils.isEmpty(number)) {
                Utils.showToast(this, R.string.number_empty_1);
                return;
            }

            // No transfer is started once the line count is at its limit.
            if (LineStatusBase.instance().isMaxLine()) {
                Utils.showToast(this, getResources().getString(R.string.call_too_much_can_not_transfer, LineStatusBase.MAX_LINE_COUNT));
                return;
            }

            // A number equal to the account at index 0 counts as the user's own number.
            if (number.equals(UCMConfig.getAccount(0))) {
                Utils.showToast(this, R.string.can_not_transfer_to_self);
                return;
            }
            //不能转接给转接的人
            String transferPeer = mLauchTransferLine.getCallerNumber();
            String transferRawPeer = mLauchTransferLine.mCallerRawNumber;

            // Both the displayed and the raw caller number are checked. If the caller's raw number
            // is "1001", passing "1001" shows the toast instead of returning.
            if (!number.equals(transferPeer) && !number.equals(transferRawPeer)) {
                Intent intent = getIntent();
                intent.putExtra(TRANSFER_NUMBER, number);
                intent.putExtra(TRANSFER_RAW_NUMBER, rawNumber);
                intent.putExtra(TRANSFER_BLIND, isBlind);
                // Set before finish so that finish reports RESULT_OK with the extras just written.
                mHasResult = true;
                finish();

                UCMLog.d(TAG, "transferToNumber end");
            } else {
                Utils.showToast(this, R.string.can_not_transfer_to_transfered);
            }
        } finally {
            mLock = false;
        }
    }

    /**
     * Unlike transferToNumber, this does not check the launch line. mLock stays set afterwards, so
     * any later transfer call on this activity returns at once.
     */
    public void transferToLine(int lineId) {
        if (mLock) return;
        mLock = true;

        getIntent().putExtra(TRANSFER_TO_LINE, lineId);
        mHasResult = true;
        finish();

        UCMLog.d(TAG, "transferToLine end");
    }
}
