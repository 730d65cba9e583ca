/*
 * Hosts PhoneContactsFragment to browse phone contacts or, when opened through start, to pick
 * contacts to import into personal contacts. onCreate sets the layout and status-bar padding,
 * finds the views, creates the fragment and registers for search-mode changes; onDestroy
 * unregisters. The fragment reports selection changes through onCheckedChanged, which updates the
 * import button and a "selected/remaining" count label. Search mode swaps the action bar for a
 * status-bar spacer.
 */
package com.cynonex.wave.ucm.ui.contact;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.StatusBarUtil;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.ui.base.BasicAppCompatActivity;
import com.cynonex.wave.ucm.ui.chat.util.ChatHelper;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wavesdk.R;

import java.util.ArrayList;

public class PhoneContactsActivity extends BasicAppCompatActivity implements ContactsCache.OnSearchModeChangeListener, PhoneContactsFragment.OnCheckedChangedListener {

    public static final String TAG = "PhoneContactsActivity";
    private PhoneContactsFragment mPhoneContactsFragment;
    private View mActionBar;
    private View mSpaceLayout;
    private View mSelectCountLayout;
    private TextView mSelectCountTv;
    private TextView mImportTv;
    private TextView mActionBarTitleTv;
    private boolean isImport;

    /**
     * start always sets isImport to true; an intent without the extra falls back to false in
     * setupView, which hides the selection bar and sets the plain title.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, PhoneContactsActivity.class);
        intent.putExtra("isImport", true);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_contacts);

        setImmersionMode();
        setSpace(false);

        findView();
        setupView();

        ContactsCache.newCache().registerSearchModeChangeListener(this);
    }

    private void setupView() {
        Intent intent = getIntent();
        isImport = intent.getBooleanExtra("isImport", false);
        mActionBarTitleTv.setText(getString(isImport ? R.string.phone_contact_import : R.string.phone_contact));
        mSelectCountLayout.setVisibility(isImport ? View.VISIBLE : View.GONE);
        mSelectCountTv.setText(getSelectedContactsString(0));
        // Tapping the count opens the list of selected contacts only while the fragment is
        // attached and at least one contact is selected. The selection is passed as a copied
        // ArrayList extra.
        mSelectCountTv.setOnClickListener((v -> {
            if (mPhoneContactsFragment != null) {
                if (mPhoneContactsFragment.isAdded()) {
                    ArrayList list = new ArrayList<>(mPhoneContactsFragment.getSelectedContacts());
                    if (mPhoneContactsFragment.getSelectedContacts().size() > 0) {
                        Intent mIntent = new Intent(this, PhoneContactsSelectedActivity.class);
                        mIntent.putExtra("contacts", list);
                        startActivity(mIntent);
                    }
                }
            }
        }));
        mImportTv.setOnClickListener((v -> {
            importContacts();
        }));

        // The fragment is created after findView, because the listener it calls back into reads
        // the views found there.
        mPhoneContactsFragment = PhoneContactsFragment.newInstance(isImport);
        mPhoneContactsFragment.setOnCheckedChangedListener(this);
        addFragment(mPhoneContactsFragment);
    }

    private void findView() {
        mActionBar = findViewById(R.id.action_bar);
        mSpaceLayout = findViewById(R.id.space_layout);
        mSelectCountLayout = findViewById(R.id.layout_selected_count);
        mSelectCountTv = findViewById(R.id.tv_selected_count);
        mImportTv = findViewById(R.id.btn_import);
        mActionBarTitleTv = findViewById(R.id.tv_actionbar_title);

        findViewById(R.id.btn_back).setOnClickListener((v -> {
            this.onBackPressed();
        }));
    }

    private void importContacts() {
        if (mPhoneContactsFragment != null) {
            PhoneContactsImport.importContacts(this, new ArrayList<>(mPhoneContactsFragment.getSelectedContacts()));
        }
    }

    /**
     * Nothing changes until the fragment is attached. The import button is enabled, clickable and
     * styled only when at least one contact is selected, and the count label is refreshed with the
     * same size.
     */
    private void updateImportButtonState() {
        if (mPhoneContactsFragment != null) {
            if (mPhoneContactsFragment.isAdded()) {
                int size = mPhoneContactsFragment.getSelectedContacts().size();
                mImportTv.setEnabled(size > 0);
                mImportTv.setClickable(size > 0);
                mImportTv.setBackgroundResource(size > 0 ? R.drawable.shape_invite_button_enable_background : R.drawable.shape_invite_button_disable_background);
                mSelectCountTv.setText(getSelectedContactsString(size));
            }
        }
    }

    /**
     * The denominator is the remaining capacity: for example, a maximum of 100 with 30 cached
     * personal contacts and 2 selected gives "2/70" in the chat_forward_count format.
     */
    private String getSelectedContactsString(int value) {
        int maxCount = ChatHelper.getMaxPersonalValue(this) - ContactCache.newCache().getPersonalContacts().size();
        return String.format(getString(R.string.chat_forward_count), value + "/" + maxCount);
    }

    protected void setImmersionMode() {
        StatusBarUtil.setStatusBar(this, false);
        View statusBar = findViewById(R.id.status_bar);
        L.i(TAG, "statusBar " + statusBar);
        if (statusBar != null) {
            // Pushes the status_bar view's content down by the status bar height so it does not
            // sit under the system bar.
            statusBar.setPadding(0,
                    StatusBarUtil.statusBarHeight(this),
                    0,
                    0);
        }
    }

    protected void setSpace(boolean show) {
        StatusBarUtil.setStatusBar(this, show);
        // margin view for statusBar height
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The spacer gets the status bar height as top padding; onSearchModeChanged shows it
            // in place of the action bar.
            View space = findViewById(R.id.space_layout);
            if (space != null)
                space.setPadding(0, Common.getStatusHeight(this), 0, 0);
        }
    }

    public void addFragment(@NonNull Fragment fragment) {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.container, fragment, "phoneFragment");
        // commitAllowingStateLoss lets the transaction run even after state has been saved, at the
        // cost that this change may be missing after a restore.
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        // The fragment handles back first and returns true when it consumed it; only otherwise
        // does the activity close.
        if (mPhoneContactsFragment.onChildBackPressed()) {
            return;
        }

        super.onBackPressed();
    }

    @Override
    public void onSearchModeChanged(boolean isSearch) {
        mActionBar.setVisibility(isSearch ? View.GONE : View.VISIBLE);
        mSpaceLayout.setVisibility(isSearch ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, removing this activity as a listener when it is
        // destroyed.
        ContactsCache.newCache().unregisterSearchModeChangeListener(this);
    }

    @Override
    public void onCheckedChanged() {
        updateImportButtonState();
    }
}
