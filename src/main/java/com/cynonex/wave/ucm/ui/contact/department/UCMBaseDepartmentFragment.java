/*
 * Base fragment that subscribes to enterprise contact and department change events and owns a
 * search component. Listeners are added in onCreate and removed in onDestroy, so they stay active
 * for the fragment's whole lifetime, not just while it is visible. Every callback here is an empty
 * hook for subclasses to override for contact, status, department or search events.
 */
package com.cynonex.wave.ucm.ui.contact.department;

import android.app.Fragment;
import android.os.Bundle;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.entity.ExtensionStatusList;
import com.cynonex.wave.ucm.contact.OnEnterpriseContactChangedListener;
import com.cynonex.wave.ucm.contact.OnEnterpriseDepartmentChangedListener;
import com.cynonex.wave.ucm.contact.component.ContactComponent;
import com.cynonex.wave.ucm.ui.chat.search.SearchComponent;
import com.cynonex.wave.ucm.ui.chat.task.search.Result;
import com.cynonex.wave.ucm.ui.chat.task.search.SearchTask;
import com.cynonex.wave.ucm.ui.chat.util.L;

import java.util.List;

public class UCMBaseDepartmentFragment extends Fragment implements OnEnterpriseContactChangedListener, OnEnterpriseDepartmentChangedListener, SearchTask.OnResultCallback {

    public static final String TAG = "UCMBaseDepartmentFragment";
    protected SearchComponent mSearchComponent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerListener(true);
        // getActivity is available here because a fragment is attached before onCreate runs.
        // Search outcomes come back to this fragment's onResult or onFailed.
        mSearchComponent = new SearchComponent(getActivity()).setOnResultCallback(this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes both registrations made in onCreate.
        registerListener(false);
    }

    /**
     * One method for both directions keeps the two listeners paired: true adds both, and false
     * removes both.
     */
    private void registerListener(boolean register) {
        L.i(TAG, "registerListener: %b", register);
        if (register) {
            ContactComponent.newInstance().registerEnterpriseContactChangedListener(this);
            ContactComponent.newInstance().registerOnEnterpriseDepartmentChangedListener(this);
        } else {
            ContactComponent.newInstance().unregisterEnterpriseContactChangedListener(this);
            ContactComponent.newInstance().unregisterOnEnterpriseDepartmentChangedListener(this);
        }
    }

    @Override
    public void onContactStatusChanged(List<ExtensionStatusList.ContactStatusList> contacts) {
    }

    @Override
    public void onEnterpriseContactChanged(List<UCMContactAccount> contacts) {
    }

    @Override
    public void onDepartmentChanged() {
    }

    @Override
    public void onPrepare() {
    }

    @Override
    public void onResult(Result result) {
    }

    @Override
    public void onFailed(int taskType, String message) {
    }
}
