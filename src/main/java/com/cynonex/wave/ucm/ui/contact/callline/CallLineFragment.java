/*
 * Lists the phone lines that are currently in use (neither idle nor ending), leaving out the line
 * given by the "transferline" argument. When hosted in TransferActivity, a tap transfers the call
 * to the chosen line. The fragment registers as a line-status listener in onViewCreated and
 * unregisters in onDestroy, and every status change rebuilds the list. Static helpers open it from
 * HomeActivity, TransferActivity or a TransferFragment, each with different arguments.
 * Touch-scroll events on the list are forwarded to a parent TransferFragment.
 */
package com.cynonex.wave.ucm.ui.contact.callline;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cynonex.wave.ucm.model.ListViewScrollChangeLister;
import com.cynonex.wave.ucm.ui.HomeActivity;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.contact.favorite.FavoriteBaseFragment;
import com.cynonex.wave.ucm.ui.phone.TransferActivity;
import com.cynonex.wave.ucm.ui.phone.TransferFragment;
import com.cynonex.wavesdk.R;
import com.garnelio.phone.base.LineStatusBase;
import com.garnelio.phone.bean.LineObj;
import com.garnelio.phone.manager.PhoneListenerManager;

import java.util.ArrayList;
import java.util.List;

public class CallLineFragment extends FavoriteBaseFragment implements View.OnClickListener,
        PhoneListenerManager.OnLineStatusChangeListener,
        ListViewScrollChangeLister.OnTouchScrollListener {
    private static final String TAG = "CallLineFragment";
    private ListView mListView;
    private CallLineAdapter mAdapter;
    private int mLineId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_call_line, container, false);
        setSpace(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // parseArg must run before setupListView, because loadData reads mLineId to exclude the
        // line being transferred.
        parseArg();
        findView(view);
        setupListView();
        // Registration comes after the adapter exists, so a status callback never calls loadData
        // with a null mAdapter.
        PhoneListenerManager.instance().addLineStatusChangeListener(this);
    }

    private void parseArg() {
        Bundle args = getArguments();
        // -1 when there are no arguments or no key; no loop index equals -1, so nothing is
        // excluded.
        mLineId = args != null ? args.getInt("transferline", -1) : -1;
    }

    private void findView(View view) {
        mListView = view.findViewById(R.id.listView);
        view.findViewById(R.id.btn_back).setOnClickListener(this);
    }

    private void setupListView() {
        mAdapter = new CallLineAdapter(mActivity);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener((parent, view, position, id) -> {
            final CallLineData item = mAdapter.getItem(position);
            // Taps under any other host, such as HomeActivity, do nothing.
            if (mActivity instanceof TransferActivity) {
                ((TransferActivity) mActivity).transferToLine(item.getLineId());
            }
        });
        mListView.setOnTouchListener(new ListViewScrollChangeLister(this));
        loadData();
    }

    private void loadData() {
        final List<CallLineData> data = new ArrayList<>();
        for (int index = 0; index < LineStatusBase.MAX_LINE_COUNT; index++) {
            if (index == mLineId) {
                continue;
            }
            final LineObj lineObj = LineStatusBase.instance().getLineObj(index);
            if (lineObj.getState() == LineStatusBase.STATUS_IDLE || lineObj.getState() == LineStatusBase.STATUS_ENDING)
                continue;
            data.add(CallLineData.create(lineObj));
        }
        // The adapter's data is replaced wholesale on every rebuild rather than updated in place.
        mAdapter.setDataList(data);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume: ");
    }

    @Override
    public void onDestroy() {
        // This pairs with the registration in onViewCreated, so the listener set does not keep
        // this fragment after destruction.
        PhoneListenerManager.instance().removeLineStatusChangeListener(this);
        L.i(TAG, "onDestroy ");
        super.onDestroy();
    }

    /**
     * @param activity {@link TransferActivity} or {@link HomeActivity}
     */
    public static void gotoCallLine(Activity activity) {
        // The HomeActivity path hides the tab bar and passes no arguments, so every active line is
        // listed.
        if (activity instanceof HomeActivity) {
            HomeActivity homeActivity = (HomeActivity) activity;
            homeActivity.setTableBarVisibility(false);
            homeActivity.startFragment(new CallLineFragment(), true);
        } else if (activity instanceof TransferActivity) {
            TransferActivity transferActivity = (TransferActivity) activity;
            CallLineFragment callLineFragment = new CallLineFragment();
            // The TransferActivity path passes that activity's intent extras, so a "transferline"
            // extra there decides which line is excluded.
            callLineFragment.setArguments(transferActivity.getIntent().getExtras());
            transferActivity.startFragment(callLineFragment);
        }
    }

    public static void showCallLine(Fragment fragment) {
        if (fragment instanceof TransferFragment) {
            TransferFragment transferFragment = (TransferFragment) fragment;
            CallLineFragment callLineFragment = new CallLineFragment();
            Bundle bundle = new Bundle();
            callLineFragment.setArguments(bundle);
            // The id of the line being transferred goes in as "transferline" so that this line is
            // left out of the list.
            bundle.putInt("transferline", transferFragment.getTransferLine().getLineId());
            transferFragment.startFragment(callLineFragment, false);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            goBack();
        }
    }

    private void goBack() {
        if (mActivity != null) {
            mActivity.onBackPressed();
        }
    }

    @Override
    public void onLineStatusChanged() {
        loadData();
    }

    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onScrollChange(boolean isScroll) {
        // Only a non-empty list under a TransferFragment parent is forwarded; the isScroll flag is
        // not used.
        if (mAdapter.getCount() > 0)
            if (getParentFragment() instanceof TransferFragment) {
                ((TransferFragment) getParentFragment()).onListScroll();
            }
    }
}
