/*
 * Hosts the personal contact editing screen. The start methods wrap a contact account in the
 * launch intent, and onCreate reads it back and places PersonalContactModifyFragment in the
 * container.
 */
package com.cynonex.wave.ucm.ui.contact;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.DialerNumberUtils;
import com.cynonex.wave.ucm.ui.base.BasicAppCompatActivity;
import com.cynonex.wavesdk.R;

public class PersonalContactModifyActivity extends BasicAppCompatActivity {
    public static final String TAG = "PersonalContactModifyActivity";

    public static void start(Context context) {
        // Without a contact an empty account is passed, so the form opens blank.
        PersonalContactModifyActivity.start(context, new UCMContactAccount());
    }

    public static void start(Context context, String phoneNumber, boolean isTransformErrorNumber) {
        UCMContactAccount contact = new UCMContactAccount();

        // When the flag is set, the number is first passed through
        // DialerNumberUtils.replaceSpecialCharacters before it is prefilled.
        if (isTransformErrorNumber) {
            String handDialNumber = DialerNumberUtils.replaceSpecialCharacters(phoneNumber);

            contact.setPhoneNumber(handDialNumber);
        } else {
            contact.setPhoneNumber(phoneNumber);
        }
        PersonalContactModifyActivity.start(context, contact);
    }

    public static void start(Context context, UCMContactAccount account) {
        Intent intent = new Intent(context, PersonalContactModifyActivity.class);
        // The account travels as a parcelable under the "account" key, which onCreate reads back.
        intent.putExtra("account",account);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empty);

        Intent intent = getIntent();
        UCMContactAccount ucmContactAccount = intent.getParcelableExtra("account");

        addFragment(PersonalContactModifyFragment.newInstance(ucmContactAccount));
    }

    public void addFragment(Fragment fragment) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // Replacing with a fixed tag leaves one such fragment in the container.
        // commitAllowingStateLoss lets the commit run even after state was saved, at the cost of
        // it not being restored.
        transaction.replace(R.id.container, fragment, "personalContactModify");
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        // Hides the soft keyboard before leaving so it does not stay open over the previous
        // screen.
        Common.hiddenInputSoft(this,findViewById(R.id.container));
        super.onBackPressed();
    }
}
