/*
 * Bottom-sheet dialog that lists the date formats and saves the one the user taps. initView builds
 * rows from a string array paired with type codes, checking the row that matches the stored
 * format. A tap stores the new type, notifies DateFormatListenerManager subscribers, records
 * RESULT_OK into a ResultRecord from the arguments and dismisses. onDestroy then hands that record
 * to a target fragment found through the fragment manager, so a result travels only if the caller
 * put a ResultRecord in the arguments.
 */
package com.cynonex.wave.ucm.ui.timedateformat;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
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

import com.cynonex.wave.ucm.common.SharePreferenceUtil;
import com.cynonex.wave.ucm.ui.chat.ui.fragment.BaseBottomDialogFragment;
import com.cynonex.wave.ucm.ui.setting.gds.bean.ResultRecord;
import com.cynonex.wave.ucm.ui.setting.gds.listener.IFragmentResultListener;
import com.cynonex.wavesdk.R;

import java.util.ArrayList;
import java.util.List;

public class DateFormatDialog extends BaseBottomDialogFragment implements DateFormatAdapter.OnItemClickListener {
    public static final String TAG = "DateFormatDialog";

    /**
     * Host activity captured in onAttach; initView and onItemClick use it, so both rely on
     * onAttach having run first.
     */
    private Activity mContext;
    protected View mRootView;
    private RecyclerView mRecyclerView;
    private DateFormatAdapter mAdapter;


    public static DateFormatDialog newInstance() {
        Bundle args = new Bundle();
        DateFormatDialog fragment = new DateFormatDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Uses getActivity rather than the passed context, so the field holds the hosting
        // Activity.
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 设置无标题
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        // Kept so the overridden findViewById can search this tree.
        mRootView = inflater.inflate(R.layout.fragment_date_format, container, false);
        initView();
        return mRootView;
    }


    @Override
    public final <T extends View> T findViewById(int id) {
        if (id == -1) {
            return null;
        } else {
            return this.mRootView != null ? this.mRootView.findViewById(id) : null;
        }
    }

    private void initView() {
        mRecyclerView = findViewById(R.id.recycler_view);
        // Tapping the empty area outside the list closes the dialog.
        findViewById(R.id.empty_view).setOnClickListener(view -> dismiss());
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        // If the drawable cannot be loaded, the divider's default drawable is kept.
        Drawable drawable = ActivityCompat.getDrawable(mContext, R.drawable.divider_work_status);
        if (drawable != null) {
            dividerItemDecoration.setDrawable(drawable);
        }

        // 设置管理器
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addItemDecoration(dividerItemDecoration);

        // 适配器
        mAdapter = new DateFormatAdapter(mContext);
        mAdapter.setListener(this);

        List<DateFormatData> data = new ArrayList<>();
        // Pairing relies on order: name i gets types[i], so the string array must list formats as
        // year-month-day, day-month-year, month-day-year, with no more than three entries. With a
        // stored type of 1, only the second row is checked.
        String[] names = mContext.getResources().getStringArray(R.array.date_format);
        int type = SharePreferenceUtil.getDateFormat(mContext);
        int[] types = {DateFormatType.YYYY_MM_DD, DateFormatType.DD_MM_YYYY, DateFormatType.MM_DD_YYYY};
        int i = 0;
        for (String name : names) {
            int t = types[i];
            data.add(DateFormatData.newBuilder().checked(type == t).type(t).name(name).build());
            i++;
        }
        mAdapter.setDataList(data);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Window changes need an existing dialog, which is available by onResume.
        if (getDialog() != null) {
            immersionMode();
            Window window = getDialog().getWindow();
            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                // 设置dialog的宽和高
                params.width = getResources().getDisplayMetrics().widthPixels;
                // Sized to the whole display, so the dialog window covers the screen around its
                // content.
                params.height = getResources().getDisplayMetrics().heightPixels;
                window.setAttributes(params);
                // 去掉dialog默认的padding
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
    }

    @Override
    public void onItemClick(int position, DateFormatData dateFormatData) {
        // Persists before notifying, so listeners that read the preference in onDateFormatChanged
        // see the new value.
        SharePreferenceUtil.setDateFormat(mContext, dateFormatData.getType());
        DateFormatListenerManager.getInstance().sendChangedEvent();
        // Writes into the ResultRecord held in the arguments; handleResultRecord later reads that
        // same object, and a dialog closed without a tap leaves the record's code as it was.
        setFragmentResult(Activity.RESULT_OK, null);
        dismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Delivery happens at destroy, after dismiss, so it runs however the dialog was closed.
        handleResultRecord();
    }

    /**
     * Does nothing when there are no arguments or no record under "fragment_arg_result_record";
     * the bundle may be null.
     */
    public void setFragmentResult(int resultCode, Bundle bundle) {
        Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }
        ResultRecord resultRecord = arguments.getParcelable("fragment_arg_result_record");
        if (resultRecord != null) {
            resultRecord.setResultCode(resultCode);
            resultRecord.setBundle(bundle);
        }
    }

    private void handleResultRecord() {
        try {
            Bundle bundle = getArguments();
            if (bundle == null) {
                return;
            }
            ResultRecord resultRecord = bundle.getParcelable("fragment_arg_result_record");
            if (resultRecord == null) {
                return;
            }
            // The target is restored from a fragment reference saved in the arguments; getFragment
            // throws IllegalStateException when that fragment is gone, and the catch lets destroy
            // finish.
            Fragment targetFragment = mContext.getFragmentManager().getFragment(bundle, "fragmentation_state_save_result");
            // Only a target implementing IFragmentResultListener receives the record; any other
            // target is ignored.
            if (targetFragment instanceof IFragmentResultListener) {
                ((IFragmentResultListener) targetFragment).onResult(resultRecord);
            }
        } catch (IllegalStateException ignored) {
        }
    }
}
