/*
 * Shows the VPK types as a full-screen bottom dialog and returns the one the user picks.
 * newInstance stores the row position and current type as arguments. initView reads them, builds
 * one VpkTypeData per type from VpkTypeUtils with the current type marked, and attaches the
 * adapter. A row tap sends back the chosen type and the unchanged position through
 * FragmentUtils.setResult and dismisses the dialog, and onDestroyView calls
 * FragmentUtils.handleResult with the attached activity. A tap on the root layout dismisses
 * without setting a result.
 */
package com.cynonex.wave.ucm.ui.vpk.typelist;

import android.app.Activity;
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

import java.util.ArrayList;
import java.util.List;

/**
 * Description: VPK类型列表
 */
public class VpkTypeListFragment extends BaseBottomDialogFragment implements View.OnClickListener, VpkTypeListAdapter.InnerListener {
    public static final String TAG = "VpkTypeListFragment";

    /**
     * Passed in by the caller and returned unchanged in the result bundle, which ties the answer
     * to the caller's request.
     */
    private int mPosition;
    /**
     * Stays 0 when no arguments exist; the row whose type equals this value starts selected.
     */
    private int mType = 0;
    private Activity mContext;
    private VpkTypeListAdapter mAdapter;
    private View mView;

    public static VpkTypeListFragment newInstance(int position, int type) {
        VpkTypeListFragment fragment = new VpkTypeListFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        this.mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.vpk_type_list_fragment, container, false);
        initView();
        return mView;
    }

    private void initView() {
        // Runs before the rows are built, so mType is known when each row's selected flag is set.
        this.parseArgs();
        mView.setOnClickListener(this);
        RecyclerView recyclerView = mView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        DividerItemDecoration itemDecoration = new DividerItemDecoration(mContext, LinearLayoutManager.VERTICAL);
        Drawable drawable = ActivityCompat.getDrawable(mContext, R.drawable.vpk_dtmf_list_divider);
        // The decoration is added only when the drawable loads; otherwise the list has no
        // dividers.
        if (drawable != null) {
            itemDecoration.setDrawable(drawable);
            recyclerView.addItemDecoration(itemDecoration);
        }

        mAdapter = new VpkTypeListAdapter(mContext);
        mAdapter.setListener(this);
        List<VpkTypeData> datas = new ArrayList<>();
        for (int type : VpkTypeUtils.getTypes()) {
            datas.add(VpkTypeData.newBuilder().
                    type(type)
                    .title(VpkTypeUtils.getName(mContext, type))
                    .iconRes(VpkTypeUtils.getBlackIconRes(type))
                    .selected(mType == type)
                    .build());
        }
        mAdapter.setData(datas);
        recyclerView.setAdapter(mAdapter);
    }

    private void parseArgs() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }
        // Each key falls back to the field's current value when it is missing.
        mPosition = arguments.getInt("position", mPosition);
        mType = arguments.getInt("type", mType);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getDialog() == null) {
            return;
        }
        immersionMode();
        Window dialogWindow = getDialog().getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams wlp = dialogWindow.getAttributes();
            // The window is sized to the full display and given a transparent background, so only
            // the inflated layout shows over the screen.
            wlp.width = getResources().getDisplayMetrics().widthPixels;
            wlp.height = getResources().getDisplayMetrics().heightPixels;
            dialogWindow.setAttributes(wlp);
            dialogWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        FragmentUtils.handleResult(mContext, this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.root_layout) {
            dismiss();
        }
    }

    @Override
    public void onSelectedChanged(int position) {
        // A null item, as from position -1, is ignored and the dialog stays open.
        VpkTypeData data = mAdapter.getData(position);
        if (data == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("type", data.getType());
        bundle.putInt("position", mPosition);
        // The result is set before dismiss, so it is in place when onDestroyView calls
        // handleResult.
        FragmentUtils.setResult(this, Activity.RESULT_OK, bundle);
        dismiss();
    }
}
