/*
 * Screen listing the user's IPC monitors. Once the view exists, it sets up the action bar and a
 * RecyclerView backed by IpcListAdapter, then requests the list once from HttpManager. After the
 * request succeeds or fails, checkItemCount shows either the list or an empty-state image,
 * depending on how many rows the adapter holds.
 */
package com.cynonex.wave.ucm.ui.setting.ipc.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.wave.ucm.network.HttpManager;
import com.cynonex.wave.ucm.ui.base.UCMBaseFragment;
import com.cynonex.wave.ucm.ui.setting.ipc.bean.IpcModel;
import com.cynonex.wave.ucm.ui.setting.ipc.ui.adapter.IpcListAdapter;
import com.cynonex.wave.ucm.view.UCMActionBar;
import com.cynonex.wavesdk.R;

import java.util.List;

/**
 * 监控列表。
 */
public class MonitorListFragment extends UCMBaseFragment {
    private static final String TAG = "MonitorListFragment";
    private Context mContext;
    private UCMActionBar mActionbar;
    private RecyclerView mRecyclerView;
    private IpcListAdapter mAdapter;
    private View mEmptyView;


    public MonitorListFragment() {
    }

    /**
     * The arguments bundle is empty; the fragment reads nothing from it.
     */
    public static MonitorListFragment newInstance() {
        Bundle args = new Bundle();
        MonitorListFragment fragment = new MonitorListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_monitor_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initRes(view);
    }

    private void initRes(View view) {
        // The hosting activity is used as the context for the adapter, the layout manager and the
        // HTTP request.
        mContext = getActivity();
        setSpace(view);
        mActionbar = view.findViewById(R.id.action_bar);
        mActionbar.setTitle(R.string.monitor);
        // The left action-bar button acts as the system back press.
        mActionbar.setLeftOption(R.mipmap.icon_back_black, view1 ->  getActivity().onBackPressed());
        mActionbar.setBrightTheme();
        mActionbar.setDividerVisible(true);
        mRecyclerView = view.findViewById(R.id.recycler_view);
        mAdapter = new IpcListAdapter(mContext);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.setAdapter(mAdapter);
        mEmptyView = view.findViewById(R.id.empty_image_view);
        // The empty image starts hidden so it does not flash before the first result arrives.
        mEmptyView.setVisibility(View.GONE);
        loadData();
    }

    private void loadData() {
        HttpManager.instance(mContext).getUserIPCList(0, new HttpManager.

                ObjectRequestResult() {
                    @Override
                    public void onRequestSuccess(Object result, int code) {
                        // Only code 0 updates the adapter. On any other code the adapter keeps its
                        // earlier rows, which are none on first load, and the empty image appears.
                        if (code == 0) {
                            List<IpcModel> infoList = (List<IpcModel>) result;
                            Log.d(TAG, "onRequestSuccess: " + infoList.toString());
                            mAdapter.setData(infoList);
                        }
                        checkItemCount();
                    }

                    @Override
                    public void onRequestError(String msg) {
                        Log.d(TAG, "onRequestError: ");
                        // Errors go through the same visibility check, so with no rows the empty
                        // image replaces the list.
                        checkItemCount();
                    }
                }

        );
    }

    /**
     * Exactly one of the two views is visible. For example, 3 rows show the list and hide the
     * image, and 0 rows hide the list and show the image. The null checks skip any view not yet
     * found.
     */
    private void checkItemCount() {
        if (mRecyclerView != null) {
            mRecyclerView.setVisibility(mAdapter.getItemCount() > 0 ? View.VISIBLE : View.GONE);
        }
        if (mEmptyView != null) {
            mEmptyView.setVisibility(mAdapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
        }
    }
}
