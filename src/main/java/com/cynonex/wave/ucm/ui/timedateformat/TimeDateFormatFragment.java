/*
 * Shows a settings screen with a 24-hour clock switch and the current date format, and saves the
 * user's choices through SharePreferenceUtil. initView reads the stored values once after
 * onCreateView inflates the layout. A switch change is saved at once and announced through
 * DateFormatListenerManager. Tapping the date format row opens DateFormatDialog with request code
 * 0 and a saved reference to this fragment, and onResult refreshes the label on RESULT_OK.
 */
package com.cynonex.wave.ucm.ui.timedateformat;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynonex.wave.ucm.common.SharePreferenceUtil;
import com.cynonex.wave.ucm.common.TimeUtils;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.ui.base.UCMBaseFragment;
import com.cynonex.wave.ucm.ui.setting.gds.bean.ResultRecord;
import com.cynonex.wave.ucm.ui.setting.gds.listener.IFragmentResultListener;
import com.cynonex.wave.ucm.view.AppSwitch;
import com.cynonex.wave.ucm.view.UCMActionBar;
import com.cynonex.wave.ucm.view.dialog.UCMLoading;
import com.cynonex.wavesdk.R;

public class TimeDateFormatFragment extends UCMBaseFragment
  implements View.OnClickListener,
    CompoundButton.OnCheckedChangeListener,
    IFragmentResultListener {
  private static final String TAG = TimeDateFormatFragment.class.getSimpleName();

  protected Activity mContext;

  protected UCMLoading mLoadingDialog;

  protected View mRootView;

  private TextView mDateFormatTextView;

  private AppSwitch mHour24Switch;

  public TimeDateFormatFragment() {
  }

  public static TimeDateFormatFragment newInstance() {
    Bundle args = new Bundle();

    TimeDateFormatFragment fragment = new TimeDateFormatFragment();
    fragment.setArguments(args);

    return fragment;
  }

  @Override
  public void onAttach(Activity context) {
    super.onAttach(context);
    UCMLog.i(TAG, "onAttach: ");
    // Backs every preference, resource and fragment manager call, so those need the fragment to be
    // attached first; onAttach runs before onCreateView, which initView relies on.
    mContext = context;
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    UCMLog.i(TAG, "onCreateView: ");
    // attachToRoot is false because the fragment manager adds the returned view to the container
    // itself.
    mRootView = inflater.inflate(R.layout.fragment_time_date_format, container, false);
    initView();
    return mRootView;
  }

  /**
   * Looks up views only inside this fragment's inflated layout; returns null before onCreateView
   * has run or for an id of -1.
   */
  public final <T extends View> T findViewById(int id) {
    if (id != -1 && mRootView != null) {
      return this.mRootView.findViewById(id);
    }
    return null;
  }

  private void initView() {
    setSpace(mRootView, false);
    UCMActionBar actionBar = findViewById(R.id.action_bar);
    actionBar.setTitle(R.string.time_system_and_date_format);
    actionBar.setDividerVisible(true);
    actionBar.setBrightTheme();
    actionBar.setLeftOption(
        R.mipmap.icon_back_black,
        v -> {
          UCMLog.i(TAG, "action bar left button click");
          getActivity().onBackPressed();
        });

    LinearLayout hour24Layout = findViewById(R.id.hour_24_layout);
    hour24Layout.setOnClickListener(this);
    mHour24Switch = findViewById(R.id.hour_24_switch);
    // The initial state is set before the listener is attached, so opening the screen does not
    // rewrite the preference or send a change event.
    mHour24Switch.setChecked(isCheckHour24());
    mHour24Switch.setOnCheckedChangeListener(this);

    LinearLayout dateFormatLayout = findViewById(R.id.date_format_layout);
    dateFormatLayout.setOnClickListener(this);
    mDateFormatTextView = findViewById(R.id.date_format_text_view);
    setupDateFormatValue();
  }

  private void setupDateFormatValue() {
    // The stored value is used as an index into the date_format string array, so it must lie
    // within that array's bounds.
    int dateFormat = SharePreferenceUtil.getDateFormat(mContext);
    String[] dateFormatStringArray =
        mContext.getResources().getStringArray(R.array.date_format);
    mDateFormatTextView.setText(dateFormatStringArray[dateFormat]);
  }

  private boolean isCheckHour24() {
    return TimeUtils.use24HourFormat(mContext);
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.hour_24_layout) {
      // Toggling the switch instead of the preference routes the tap through onCheckedChanged, so
      // both paths save and notify the same way.
      mHour24Switch.setChecked(!mHour24Switch.isChecked());
    } else if (id == R.id.date_format_layout) {
      DateFormatDialog dateFormatDialog = DateFormatDialog.newInstance();
      // Must run before show so the dialog's arguments already carry the request code and the
      // caller reference.
      saveRequestCode(dateFormatDialog, 0);
      dateFormatDialog.show(mContext.getFragmentManager(), "");
    }
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    int id = buttonView.getId();
    if (id == R.id.hour_24_switch) {
      // Only the two explicit values are written here; FOLLOW_LANGUAGE is never set from this
      // switch.
      SharePreferenceUtil.setTimeSystem24Hour(
          mContext, isChecked ? TimeSystemType.HOUR_24 : TimeSystemType.HOUR_12);
      DateFormatListenerManager.getInstance().sendChangedEvent();
    }
  }

  /**
   * The target fragment must already have an arguments bundle. The request code goes in as a
   * ResultRecord, and putFragment records this fragment in the same bundle so it can be found
   * again later.
   */
  public void saveRequestCode(Fragment fragment, int requestCode) {
    Bundle args = fragment.getArguments();
    args.putParcelable(
        "fragment_arg_result_record",
        ResultRecord.newBuilder().requestCode(requestCode).build());
    mContext
        .getFragmentManager()
        .putFragment(args, "fragmentation_state_save_result", this);
  }

  @Override
  public void onResult(ResultRecord resultRecord) {
    if (resultRecord.getResultCode() == Activity.RESULT_OK) {
      setupDateFormatValue();
    }
  }
}
