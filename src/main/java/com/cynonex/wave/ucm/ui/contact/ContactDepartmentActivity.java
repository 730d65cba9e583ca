/*
 * Hosts a single fragment, either a department browser or an LDAP account list, chosen by the
 * "type" extra that the two static starters set. On recreation it reattaches to the fragment
 * already registered under "tag" instead of adding a new one. Back presses are offered to
 * whichever fragment it holds before the activity handles them.
 */
package com.cynonex.wave.ucm.ui.contact;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cynonex.wave.ucm.ui.base.BasicAppCompatActivity;
import com.cynonex.wave.ucm.ui.contact.department.UCMDepartmentFragment;
import com.cynonex.wave.ucm.ui.contact.department.UCMLdapAccountFragment;
import com.cynonex.wavesdk.R;
import com.garnelio.common.PadUtils;

public class ContactDepartmentActivity extends BasicAppCompatActivity {
    /**
     * Values of the "type" extra. onCreate treats any value other than TYPE_DEPART as the LDAP
     * list.
     */
    public static final int TYPE_DEPART = 1;
    public static final int TYPE_LDAP = 2;
    UCMDepartmentFragment mUCMDepartmentFragment;
    UCMLdapAccountFragment mUCMLdapAccountFragment;

    public static void startDepartmentActivity(Context ctx, long departId) {
        Intent intent = new Intent(ctx, ContactDepartmentActivity.class);
        intent.putExtra("departId", departId);
        intent.putExtra("type", TYPE_DEPART);
        ctx.startActivity(intent);
    }

    /**
     * No departId is sent, so onCreate reads -1, which the LDAP branch does not use.
     */
    public static void startLdapAccountActivity(Context ctx) {
        Intent intent = new Intent(ctx, ContactDepartmentActivity.class);
        intent.putExtra("type", TYPE_LDAP);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PadUtils.setupAutoRotation(this);
        setContentView(R.layout.activity_contact_department);
        // A missing departId reads as -1, and a missing type defaults to the department view.
        long dptId = getIntent().getLongExtra("departId", -1);
        int type = getIntent().getIntExtra("type", TYPE_DEPART);

        FragmentManager fm = getFragmentManager();
        // After recreation the fragment manager has already restored the fragment under "tag".
        // Rebinding the field and returning avoids stacking a second copy and keeps onBackPressed
        // routed to it.
        Fragment existing = fm.findFragmentByTag("tag");
        if (existing != null) {
            if (existing instanceof UCMDepartmentFragment) {
                mUCMDepartmentFragment = (UCMDepartmentFragment) existing;
            } else if (existing instanceof UCMLdapAccountFragment) {
                mUCMLdapAccountFragment = (UCMLdapAccountFragment) existing;
            }
            return;
        }
        FragmentTransaction ft = fm.beginTransaction();
        if (type == TYPE_DEPART) {
            mUCMDepartmentFragment = UCMDepartmentFragment.newInstance(dptId, false, true);
            ft.add(R.id.container, mUCMDepartmentFragment, "tag");
        } else {
            mUCMLdapAccountFragment = UCMLdapAccountFragment.newInstance(true, false);
            ft.add(R.id.container, mUCMLdapAccountFragment, "tag");
        }
        // Unlike commit, this does not throw if the activity's state has already been saved.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        // Only one of the two fields is set per instance. A fragment returning true has consumed
        // the press; only when neither does is the default handling reached.
        if (mUCMDepartmentFragment != null && mUCMDepartmentFragment.onBackPressed()) {
            return;
        }
        if (mUCMLdapAccountFragment != null && mUCMLdapAccountFragment.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
