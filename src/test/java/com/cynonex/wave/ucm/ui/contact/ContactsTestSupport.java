package com.cynonex.wave.ucm.ui.contact;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.wave.R;
import com.cynonex.wave.ucm.LoginTestSupport;
import com.cynonex.wave.ucm.ui.HomeActivity;
import com.cynonex.wave.ucm.ui.UiTestSupport;

import java.util.function.Predicate;

/** The contacts tab as the user reaches it: logged in, home open, the contacts tab tapped. */
public final class ContactsTestSupport {

    private ContactsTestSupport() {
    }

    static HomeActivity openContactsTab(LoginTestSupport support) {
        HomeActivity activity = UiTestSupport.openHome(support.login());
        activity.findViewById(R.id.contacts_layout).performClick();
        return activity;
    }

    /** Back pressed on home: the activity's own handling, then what the platform does. */
    static void pressBack(Activity activity) {
        activity.onBackPressed();
        completeBack(activity);
    }

    /**
     * Robolectric's Activity.onBackPressed only marks the activity finishing, where the platform
     * pops the fragment back stack: once the app asked for back, this does that pop.
     */
    public static boolean completeBack(Activity activity) {
        if (!activity.isFinishing()) {
            return false;
        }
        shadowOf(activity).resetIsFinishing();
        activity.getFragmentManager().popBackStackImmediate();
        LoginTestSupport.idleUntil(() -> false, 300);
        return true;
    }

    /** The shown list under root whose adapter is of the given type, or null. */
    static RecyclerView shownList(View root, Class<?> adapterType) {
        if (root instanceof RecyclerView && root.isShown() && adapterType.isInstance(((RecyclerView) root).getAdapter())) {
            return (RecyclerView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                RecyclerView found = shownList(((ViewGroup) root).getChildAt(i), adapterType);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Whether the shown list of that adapter type has rows laid out and drawn at a height, as the screen lays them. */
    static boolean rowsDrawn(View root, Class<?> adapterType) {
        RecyclerView list = shownList(root, adapterType);
        return list != null && list.getHeight() > 0 && list.getChildCount() > 0 && list.getChildAt(0).getHeight() > 0;
    }

    /** The adapter position of the first account in the shown list of that adapter type that matches, or -1. */
    static int positionOf(View root, Class<?> adapterType, Predicate<UCMContactAccount> match) {
        RecyclerView list = shownList(root, adapterType);
        for (int i = 0; list != null && i < list.getAdapter().getItemCount(); i++) {
            Object item = list.getAdapter() instanceof ContactsAdapter ? ((ContactsAdapter) list.getAdapter()).getItem(i)
                    : ((UCMSearchAdapter<?>) list.getAdapter()).getItem(i);
            if (item instanceof UCMContactAccount && match.test((UCMContactAccount) item)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Waits until a matching row is listed, scrolls to it and taps it as the user does; the list is
     * laid out at a phone's size, as Robolectric's default screen holds only a few rows.
     */
    static void tapRow(View root, Class<?> adapterType, Predicate<UCMContactAccount> match) {
        int[] pos = {-1};
        LoginTestSupport.idleUntil(() -> (pos[0] = positionOf(root, adapterType, match)) >= 0, 20_000);
        RecyclerView list = shownList(root, adapterType);
        assertNotNull("no such row", list);
        list.scrollToPosition(pos[0]);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(pos[0]);
        assertNotNull("row not laid out", holder);
        View content = holder.itemView.findViewById(R.id.contentView);
        (content != null ? content : holder.itemView).performClick();
        LoginTestSupport.idleUntil(() -> false, 300);
    }
}
