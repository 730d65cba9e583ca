/*
 * Passes a result from one fragment back to another through the source fragment's arguments
 * bundle. Calls go in order: saveRequestCode stores a ResultRecord with the request code plus a
 * FragmentManager reference to the target, setResult fills in the result code and bundle on that
 * record, and handleResult resolves the target and hands it the record if it implements
 * IFragmentResultListener.
 */
package com.cynonex.wave.ucm.ui.vpk;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;

import com.cynonex.wave.ucm.ui.setting.gds.bean.ResultRecord;
import com.cynonex.wave.ucm.ui.setting.gds.listener.IFragmentResultListener;

public class FragmentUtils {
    public static void saveRequestCode(Activity activity, Fragment targetFragment, Fragment sourceFragment, int requestCode) {
        // The source fragment must already have an arguments bundle; nothing here creates one.
        Bundle outState = sourceFragment.getArguments();
        outState.putParcelable("fragment_arg_result_record", ResultRecord.newBuilder()
                .requestCode(requestCode)
                .build());
        FragmentManager fm = activity.getFragmentManager();
        fm.putFragment(outState, "fragmentation_state_save_result", targetFragment);
    }

    public static void setResult(Fragment fragment, int resultCode, Bundle bundle) {
        Bundle arguments = fragment.getArguments();
        if (null == arguments) {
            return;
        }
        // A fragment never prepared by saveRequestCode has no record, so its result is dropped
        // silently.
        ResultRecord resultRecord = arguments.getParcelable("fragment_arg_result_record");
        if (null == resultRecord) {
            return;
        }
        resultRecord.setResultCode(resultCode);
        resultRecord.setBundle(bundle);
    }

    public static void handleResult(Activity activity, Fragment fragment) {
        try {
            Bundle arguments = fragment.getArguments();
            if (null == arguments) {
                return;
            }
            ResultRecord resultRecord = arguments.getParcelable("fragment_arg_result_record");
            if (null == resultRecord) {
                return;
            }
            FragmentManager fm = activity.getFragmentManager();
            // Resolving a fragment that is no longer in the manager throws IllegalStateException,
            // caught below.
            Fragment targetFragment = fm.getFragment(arguments, "fragmentation_state_save_result");
            if (targetFragment instanceof IFragmentResultListener) {
                ((IFragmentResultListener) targetFragment).onResult(resultRecord);
            }
        } catch (IllegalStateException e) {
            // the target fragment is no longer available
        }
    }
}
