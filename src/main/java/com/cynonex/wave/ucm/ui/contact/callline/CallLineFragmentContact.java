/*
 * Shows the phone's other active call lines so the user can choose one, for example as a transfer
 * target. It is opened by gotoCallLine from an activity, or by showCallLine from a
 * TransferFragment, which passes the line being transferred as "transferline". On view creation it
 * reads that argument and builds the list from the line status table, skipping that line and lines
 * that are idle or ending. It then registers for line status changes, and each change rebuilds the
 * list until onDestroy unregisters.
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
import com.cynonex.wave.ucm.ui.contact.favorite.ContactFavoriteBaseFragment;
import com.cynonex.wave.ucm.ui.phone.TransferActivity;
import com.cynonex.wave.ucm.ui.phone.TransferFragment;
import com.cynonex.wavesdk.R;
import com.garnelio.phone.base.LineStatusBase;
import com.garnelio.phone.bean.LineObj;
import com.garnelio.phone.manager.PhoneListenerManager;

import java.util.ArrayList;
import java.util.List;

public class CallLineFragmentContact extends ContactFavoriteBaseFragment
        implements View.OnClickListener, PhoneListenerManager.OnLineStatusChangeListener, ListViewScrollChangeLister.OnTouchScrollListener {
    private static final String TAG = "CallLineFragmentContact";

    private ListView mListView;
    private CallLineAdapter mAdapter;
    private int mLineId;

    /**
     * Only HomeActivity and TransferActivity are handled, and any other activity opens nothing.
     * From HomeActivity the tab bar is hidden and no arguments are set, so no line is excluded.
     */
    public static void gotoCallLine(Activity activity) {
        if (activity instanceof HomeActivity) {
            HomeActivity homeActivity = (HomeActivity) activity;
            homeActivity.setTableBarVisibility(false);
            CallLineFragmentContact fragment = new CallLineFragmentContact();
            homeActivity.startFragment(fragment, true);
        } else if (activity instanceof TransferActivity) {
            TransferActivity transferActivity = (TransferActivity) activity;
            CallLineFragmentContact fragment = new CallLineFragmentContact();
            fragment.setArguments(transferActivity.getIntent().getExtras());
            transferActivity.startFragment(fragment);
        }
    }

    /**
     * Does nothing unless given a TransferFragment. The transfer line's ID goes into the arguments
     * so loadData leaves that line out.
     */
    public static void showCallLine(Fragment fragment) {
        if (fragment instanceof TransferFragment) {
            TransferFragment transferFragment = (TransferFragment) fragment;
            CallLineFragmentContact callLineFragment = new CallLineFragmentContact();
            Bundle bundle = new Bundle();
            callLineFragment.setArguments(bundle);
            bundle.putInt("transferline", transferFragment.getTransferLine().getLineId());
            transferFragment.startFragment(callLineFragment, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_call_line, container, false);
        setSpace(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // parseArg must run before setupListView, which ends in loadData and reads mLineId.
        // findView must also come first so that mListView exists when the adapter is attached.
        parseArg();
        findView(view);
        setupListView();

        // Registered after the first load, so each later status change reloads the list through
        // onLineStatusChanged.
        PhoneListenerManager.instance().addLineStatusChangeListener(this);
    }

    private void parseArg() {
        Bundle args = getArguments();
        // Set to -1 when there are no arguments or no "transferline" key. Line IDs in loadData
        // start at 0, so -1 excludes nothing.
        mLineId = args != null ? args.getInt("transferline", -1) : -1;
    }

    private void findView(View view) {
        mListView = view.findViewById(R.id.listView);

        View backView = view.findViewById(R.id.btn_back);
        backView.setOnClickListener(this);
    }

    private void setupListView() {
        mAdapter = new CallLineAdapter(mActivity);
        mListView.setAdapter(mAdapter);

        // A tap transfers to the row's line only under a TransferActivity. Under any other
        // activity it does nothing.
        mListView.setOnItemClickListener((parent, v, position, id) -> {
            CallLineData item = mAdapter.getItem(position);
            if (mActivity instanceof TransferActivity) {
                TransferActivity activity = (TransferActivity) mActivity;
                activity.transferToLine(item.getLineId());
            }
        });
        mListView.setOnTouchListener(new ListViewScrollChangeLister(this));
        loadData();
    }

    private void loadData() {
        List<CallLineData> dataList = new ArrayList<>();
        for (int lineId = 0; lineId < LineStatusBase.MAX_LINE_COUNT; lineId++) {
            if (lineId == mLineId) continue;
            LineObj lineObj = LineStatusBase.instance().getLineObj(lineId);
            // skip lines in state 0 or 7
            if (lineObj.getState() == LineStatusBase.STATUS_IDLE
                    || lineObj.getState() == LineStatusBase.STATUS_ENDING) {
                continue;
            }
            CallLineData lineData = CallLineData.create(lineObj);
            dataList.add(lineData);

        }
        mAdapter.setDataList(dataList);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume: ");
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onViewCreated, and after it no status change calls
        // loadData.
        PhoneListenerManager.instance().removeLineStatusChangeListener(this);
        L.i(TAG, "onDestroy ");
        super.onDestroy();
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
        // The parent is told about scrolling only when the list has at least one row and this
        // fragment sits inside a TransferFragment.
        if (mAdapter.getCount() > 0) {
            if (getParentFragment() instanceof TransferFragment) {
                TransferFragment parentFragment = (TransferFragment) getParentFragment();
                parentFragment.onListScroll();
            }
        }
    }
}
