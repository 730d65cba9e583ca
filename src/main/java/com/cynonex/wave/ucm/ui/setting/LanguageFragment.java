/*
 * Builds a settings screen that lists languages in a vertical RecyclerView backed by
 * LanguageAdapter, under an action bar with a title and a back arrow. The whole view is inflated
 * and wired once in onCreate, and onCreateView only hands back that cached view. Because of this,
 * onCreate must run before onCreateView, and each later view request gets the same view instance.
 */
package com.cynonex.wave.ucm.ui.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.wave.ucm.ui.base.UCMBaseFragment;
import com.cynonex.wave.ucm.ui.setting.ringtone.RingtoneFragment;
import com.cynonex.wave.ucm.view.UCMActionBar;
import com.cynonex.wavesdk.R;

public class LanguageFragment extends UCMBaseFragment {
    private static final String TAG = "LanguageFragment";
    private View mView;
    private Context mContext;
    // ----------Action Bar------------------
    private UCMActionBar mActionBar;
    // ----------- func RecyclerView-----------------
    private LanguageAdapter mAdapter;
    private RecyclerView mRecyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the view built in onCreate rather than inflating a new one, so recreating the
        // fragment's view reuses the same instance.
        return mView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // Inflated with no parent because no container exists yet at this point, so the layout_*
        // attributes on the layout's root element are not applied.
        mView = LayoutInflater.from(mContext).inflate(R.layout.language, null);
        setSpace(mView);
        // setting action bar
        mActionBar = mView.findViewById(R.id.language_action_bar);
        mActionBar.setTitle(R.string.setting_language);
        mActionBar.setBrightTheme();
        mActionBar.setDividerVisible(true);
        // The back arrow delegates to the activity's own back handling.
        mActionBar.setLeftOption(R.mipmap.icon_back_black, view -> getActivity().onBackPressed());

        // recycle view
        mRecyclerView = mView.findViewById(R.id.language_recycler_view);
        // Row dividers come from RingtoneFragment's decoration, which is given the size_16
        // dimension in pixels.
        mRecyclerView.addItemDecoration(new RingtoneFragment.InnerItemDecoration(mContext,
                getResources().getDimension(R.dimen.size_16)));
        mAdapter = new LanguageAdapter(getActivity());
        mRecyclerView.setAdapter(mAdapter);
        // LinearLayoutManager defaults to a vertical list.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(layoutManager);

    }
}
