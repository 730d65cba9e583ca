/*
 * Logs the current input method subtype, then every subtype of each enabled input method, each one
 * as its mode, name resource id and extra value.
 */
package com.cynonex.wave.ucm.ui.chat.ui.activity;

import android.os.Bundle;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

import com.cynonex.wave.ucm.ui.base.BaseActivity;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wavesdk.R;

import java.util.List;

public class TestActivity extends BaseActivity {


    public static final String TAG = "TestActivity";

    public static final int pageSize = 20;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // getCurrentInputMethodSubtype can return null, and print ignores that case.
        InputMethodSubtype subtype = manager.getCurrentInputMethodSubtype();
        print(subtype);

        List<InputMethodInfo> infos = manager.getEnabledInputMethodList();
        // Subtypes are read by index from 0 to getSubtypeCount() - 1 and reuse the subtype
        // variable; an input method with no subtypes logs nothing.
        for (InputMethodInfo info : infos) {
            int count = info.getSubtypeCount();
            for (int i = 0; i < count; i++) {
                subtype = info.getSubtypeAt(i);
                print(subtype);
            }
        }

    }

    private void print(InputMethodSubtype subtype) {
        // Null subtypes are skipped so the getters below are never called on null.
        if (subtype == null) {
            return;
        }
        String value = subtype.getMode();
        int resId = subtype.getNameResId();
        String extraValue = subtype.getExtraValue();
        L.d(TAG, "mode: %s, nameResId: %d, extraValue: %s", value, resId, extraValue);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
