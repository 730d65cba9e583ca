/*
 * Routes taps on contacts and departments to the right screen for the host activity. Opening an
 * account or department pushes a node onto one static list, then shows a detail or department
 * fragment in the calling activity. In the transfer screen, an account instead asks for a transfer
 * type. When going back, isDirectBacked pops one node and reports whether earlier nodes remain.
 * clear empties the list, and popAll unwinds the home activity's fragment back stack without
 * touching the list.
 */
package com.cynonex.wave.ucm.ui.contact;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Bundle;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.contact.entity.UCMContactDepartment;
import com.cynonex.wave.ucm.ui.HomeActivity;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.contact.department.UCMDepartmentFragment;
import com.cynonex.wave.ucm.ui.contact.entity.ContactNode;
import com.cynonex.wave.ucm.ui.phone.TransferActivity;

import java.util.ArrayList;

public class ContactController {
    public static final String TAG = "ContactController";

    /**
     * A static list shared across all activities for the life of the process. Type code 1 marks an
     * account node and 2 a department node. Nodes are added only in next, removed one at a time by
     * isDirectBacked, or all at once by clear.
     */
    private static final ArrayList<ContactNode> mQueue = new ArrayList<>();

    /**
     * From the home or detail activity this pushes a node and opens the detail fragment. From
     * TransferActivity no node is pushed and the activity asks for a transfer type. Any other
     * activity does nothing.
     */
    public static void next(Activity act, UCMContactAccount account) {
        if (act instanceof HomeActivity) {
            mQueue.add(new ContactNode(1, account));
            startDetail(act, account);
        } else if (act instanceof ContactDetailActivity) {
            mQueue.add(new ContactNode(1, account));
            startDetail(act, account);
        } else if (act instanceof TransferActivity) {
            TransferActivity transferAct = (TransferActivity) act;
            transferAct.askTransferType(account);
        }
    }

    /**
     * All three known hosts push a node before opening the department. Any other activity is
     * ignored, and nothing is pushed.
     */
    public static void next(Activity act, UCMContactDepartment department) {
        if (act instanceof HomeActivity) {
            mQueue.add(new ContactNode(2, department));
            toDepartment(act, department);
        } else if (act instanceof TransferActivity) {
            mQueue.add(new ContactNode(2, department));
            toDepartment(act, department);
        } else if (act instanceof ContactDetailActivity) {
            mQueue.add(new ContactNode(2, department));
            toDepartment(act, department);
        }
    }

    /**
     * The detail fragment gets the account under the "contact" key. Home hides its tab bar before
     * starting the fragment; the detail activity adds it onto its back stack. The logged size
     * already counts the node pushed by next.
     */
    private static void startDetail(Activity act, UCMContactAccount account) {
        UCMContactDetailFragment detailFragment = new UCMContactDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable("contact", account);
        detailFragment.setArguments(args);
        if (act instanceof HomeActivity) {
            HomeActivity activity = (HomeActivity) act;
            activity.setTableBarVisibility(false);
            activity.startFragment(detailFragment, true);
        } else if (act instanceof ContactDetailActivity) {
            ContactDetailActivity activity = (ContactDetailActivity) act;
            activity.addFragment(detailFragment, true);
        }

        L.d(TAG, "toDetail queue size: %d ", mQueue.size());
    }

    /**
     * TransferActivity uses the transfer-specific factory. The other two hosts use newInstance
     * with the same flags. Only the home branch logs the list size.
     */
    private static void toDepartment(Activity act, UCMContactDepartment department) {
        if (act instanceof HomeActivity) {
            UCMDepartmentFragment departmentFragment = UCMDepartmentFragment.newInstance(department.getId(), false, true);
            HomeActivity activity = (HomeActivity) act;
            activity.setTableBarVisibility(false);
            activity.startFragment(departmentFragment, true);
            L.d(TAG, "toDepartment queue size: %d ", mQueue.size());
        } else if (act instanceof TransferActivity) {
            UCMDepartmentFragment departmentFragment = UCMDepartmentFragment.newInstanceInTransfer(department.getId());
            TransferActivity transferAct = (TransferActivity) act;
            transferAct.startFragment(departmentFragment);
        } else if (act instanceof ContactDetailActivity) {
            UCMDepartmentFragment departmentFragment = UCMDepartmentFragment.newInstance(department.getId(), false, true);
            ContactDetailActivity activity = (ContactDetailActivity) act;
            activity.addFragment(departmentFragment, true);
        }
    }

    // Pops the last node; returns whether more than one node was queued before the pop.
    public static boolean isDirectBacked() {
        L.d(TAG, "queue size: %d", mQueue.size());
        // The result is measured before the pop. With size 2 it returns true and leaves 1 node.
        // With size 1 it returns false and leaves 0. With an empty list it returns false and
        // removes nothing.
        boolean isBacked = mQueue.size() > 1;
        if (!mQueue.isEmpty()) {
            mQueue.remove(mQueue.size() - 1);
        }
        L.d(TAG, "isBacked: %b", isBacked);
        return isBacked;
    }

    public static void clear() {
        mQueue.clear();
    }

    /**
     * A null name with POP_BACK_STACK_INCLUSIVE pops every back-stack entry at once. It acts only
     * for HomeActivity and leaves mQueue unchanged.
     */
    public static void popAll(Activity act) {
        L.d(TAG, "popAll ");
        if (act instanceof HomeActivity) {
            HomeActivity activity = (HomeActivity) act;
            activity.getFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }
}
