/*
 * Shows a bottom dialog listing the feature codes the server has enabled and returns the one the
 * user picks. newInstance stores the key position and current code as arguments. onCreateView
 * reads them and fills the list from VpkDtmfUtils.getEnabledList. A tap on a row puts the chosen
 * VpkDtmfData and the position into a result before dismissing. Tapping the root dismisses without
 * setting a result, and onDestroyView then calls FragmentUtils.handleResult on teardown.
 */
package com.cynonex.wave.ucm.ui.vpk.dtmflist;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.wave.ucm.ui.chat.ui.fragment.BaseBottomDialogFragment;
import com.cynonex.wave.ucm.ui.vpk.FragmentUtils;
import com.cynonex.wavesdk.R;

public class VpkDtmfListFragment extends BaseBottomDialogFragment
        implements View.OnClickListener, VpkDtmfListAdapter.InnerListener {

    public static final String TAG = "VpkDtmfListFragment";

    private Activity mContext;
    private View mView;

    private int mPosition;
    private String mDtmf;

    private VpkDtmfListAdapter mAdapter;

    /**
     * The keys "position" and "dtmf" must match those read in parseArgs.
     */
    public static VpkDtmfListFragment newInstance(int position, String dtmf) {
        VpkDtmfListFragment fragment = new VpkDtmfListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putString("dtmf", dtmf);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.vpk_dtmf_list_fragment, container, false);
        initView();
        return mView;
    }

    private void initView() {
        parseArgs();
        // The root view listens for taps, and onClick dismisses only when the tapped view's id is
        // root_layout, so the layout's root must carry that id.
        mView.setOnClickListener(this);

        RecyclerView recyclerView = mView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));

        DividerItemDecoration decoration = new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL);
        Drawable drawable = ActivityCompat.getDrawable(mContext, R.drawable.vpk_dtmf_list_divider);
        // The divider is added only when the drawable resolves; otherwise the list has no divider.
        if (null != drawable) {
            decoration.setDrawable(drawable);
            recyclerView.addItemDecoration(decoration);
        }

        mAdapter = new VpkDtmfListAdapter(mContext);
        mAdapter.setListener(this);
        mAdapter.setData(VpkDtmfUtils.getEnabledList());
        recyclerView.setAdapter(mAdapter);
    }

    private void parseArgs() {
        Bundle bundle = getArguments();
        if (null == bundle) {
            return;
        }
        // Absent keys keep the current field values, which are 0 and null on a new fragment.
        mPosition = bundle.getInt("position", mPosition);
        mDtmf = bundle.getString("dtmf", mDtmf);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (null != getDialog()) {
            immersionMode();
            Window window = getDialog().getWindow();
            if (null != window) {
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                // Stretches the dialog window to the full display and clears its background, so
                // only the layout's own views are drawn.
                layoutParams.width = getResources().getDisplayMetrics().widthPixels;
                layoutParams.height = getResources().getDisplayMetrics().heightPixels;
                window.setAttributes(layoutParams);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs on every teardown: after onDtmfSelected has called setResult and dismissed, and
        // also after a dismiss with no result set.
        FragmentUtils.handleResult(mContext, this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.root_layout) {
            dismiss();
        }
    }

    @Override
    public void onDtmfSelected(int pos) {
        VpkDtmfData data = mAdapter.getData(pos);
        if (null == data) {
            return;
        }

        Bundle bundle = new Bundle();
        // The caller gets the chosen item and the key position it passed in; the parcelled item
        // loses its sort key.
        bundle.putParcelable("dtmf_data", data);
        bundle.putInt("position", mPosition);
        FragmentUtils.setResult(this, Activity.RESULT_OK, bundle);
        dismiss();
    }
}
