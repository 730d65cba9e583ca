/*
 * Shows the contacts picked for import, lets the user drop any of them by tapping, and starts the
 * import from the action bar button. The list comes from the "contacts" intent extra. Each change
 * to it updates the title count and posts "phoneContactCheckedChanged" with a copy of the list, so
 * PhoneContactsFragment mirrors removals in its checked list. Removing the last contact closes the
 * screen, and the import button passes a copy of the current list to
 * PhoneContactsImport.importContacts.
 */
package com.cynonex.wave.ucm.ui.contact;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.bus.MessageBus;
import com.cynonex.bus.MessageExtra;
import com.cynonex.wave.ucm.common.StatusBarUtil;
import com.cynonex.wave.ucm.ui.base.BasicAppCompatActivity;
import com.cynonex.wave.ucm.ui.contact.entity.UCMContactInfo;
import com.cynonex.wavesdk.R;

import java.util.ArrayList;
import java.util.List;

public class PhoneContactsSelectedActivity extends BasicAppCompatActivity {

    private ImageButton mActionBarBack;
    private TextView mActionBarTitle;
    private TextView mActionBarSelect;

    private RecyclerView mRecyclerView;
    PhoneContactsSelectedAdapter mAdapter;

    /**
     * The same list object is handed to the adapter's constructor, and the click handler and
     * setupData edit this list directly.
     */
    private final List<UCMContactInfo> mContactInfoList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_invite_contacts_selected);

        // Must run after setContentView, because it looks up the action bar views to pad them.
        immersionMode(false);

        findView();
        initView();
        // The order matters: initView needs the views from findView, and setupData uses the
        // adapter that initView creates.
        setupData();
    }

    private void findView() {
        mActionBarBack = findViewById(R.id.actionbar_back);
        mActionBarTitle = findViewById(R.id.actionbar_title);
        mActionBarSelect = findViewById(R.id.actionbar_select);
        mRecyclerView = findViewById(R.id.recyclerView);

        mActionBarSelect.setText(getString(R.string.button_import));
        mActionBarSelect.setVisibility(View.VISIBLE);
    }

    protected void immersionMode(boolean darkStatusBar) {
        StatusBarUtil.setStatusBar(this, darkStatusBar);

        // Pads the top of the action bar by the status bar height. It tries action_bar_invite
        // first and falls back to action_bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View bar = findViewById(R.id.action_bar_invite);
            if (null != bar) {
                bar.setPadding(0, StatusBarUtil.statusBarHeight(this), 0, 0);
            } else {
                bar = findViewById(R.id.action_bar);
                if (null != bar) {
                    bar.setPadding(0, StatusBarUtil.statusBarHeight(this), 0, 0);
                }
            }
        }
    }

    private void initView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);

        DividerItemDecoration divider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        Drawable dividerDrawable = ActivityCompat.getDrawable(this, R.drawable.divider_start_60);
        if (null != dividerDrawable) {
            divider.setDrawable(dividerDrawable);
        }

        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.addItemDecoration(divider);
        mAdapter = new PhoneContactsSelectedAdapter(this, mContactInfoList);
        mAdapter.setOnItemClickListener((v, position) -> {
            // Removal shifts the positions of later rows, so the whole list is rebound. Removing
            // the last contact leaves the screen.
            mContactInfoList.remove(position);
            mAdapter.notifyDataSetChanged();
            updateTitle();

            if (mContactInfoList.size() == 0) {
                onBackPressed();
            }
        });
        mRecyclerView.setAdapter(mAdapter);

        mActionBarBack.setOnClickListener(v -> onBackPressed());
        // Passing a copy means further edits here cannot change the list being sent.
        mActionBarSelect.setOnClickListener(v -> PhoneContactsImport.importContacts(this, new ArrayList<>(mContactInfoList)));
    }

    private void setupData() {
        ArrayList<UCMContactInfo> list = getIntent()
                .getParcelableArrayListExtra("contacts");
        // A missing extra leaves the list empty, so the title shows a count of 0.
        if (null != list) {
            mContactInfoList.clear();
            mContactInfoList.addAll(list);
        }

        mAdapter.notifyItemRangeChanged(0, mContactInfoList.size());

        updateTitle();
    }

    /**
     * Runs at setup and after each removal. Besides updating the title count, it posts a copy of
     * the list so the fragment's checked list matches what remains here.
     */
    private void updateTitle() {
        int selected = mContactInfoList.size();
        // 更新标题
        mActionBarTitle.setText(
                String.format(
                        getString(R.string.chat_forward_selected),
                        selected
                )
        );

        MessageExtra extra = MessageExtra.newExtra()
                .put("contacts", new ArrayList<>(mContactInfoList))
                .build();

        MessageBus.getDefault()
                .post("phoneContactCheckedChanged", extra);
    }
}
