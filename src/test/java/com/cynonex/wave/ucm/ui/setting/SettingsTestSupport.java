package com.cynonex.wave.ucm.ui.setting;

import static org.junit.Assert.assertNotNull;

import android.app.Fragment;
import android.view.View;

import com.cynonex.wave.R;
import com.cynonex.wave.ucm.LoginTestSupport;
import com.cynonex.wave.ucm.ui.HomeActivity;
import com.cynonex.wave.ucm.ui.UiTestSupport;

import java.util.List;

/** From the program's start to the me screen: login, home, then the chat tab's own avatar. */
public final class SettingsTestSupport {

    private SettingsTestSupport() {
    }

    /** Logs in, opens home and taps the avatar at the top of the chat tab; returns the me screen. */
    public static MeFragment openMe(LoginTestSupport support) {
        return openMe(UiTestSupport.openHome(support.login()));
    }

    /** Taps the avatar at the top of home's chat tab; returns the me screen. */
    public static MeFragment openMe(HomeActivity home) {
        home.findViewById(R.id.chat_layout).performClick();
        LoginTestSupport.idleUntil(() -> false, 600); // both taps drop repeats within 500 ms
        home.findViewById(R.id.layout_avatar).performClick();
        return shown(home, MeFragment.class);
    }

    /**
     * Lays a list out over the whole screen: the shared action bar layout (ucm_actionbar) still
     * measures as tall as the screen, which leaves the lists under it no height.
     */
    public static void layOut(View list) {
        View root = list.getRootView();
        list.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(0, 0, root.getWidth(), root.getHeight());
    }

    /** The newest fragment of the given type that home shows. */
    public static <T extends Fragment> T shown(HomeActivity home, Class<T> type) {
        LoginTestSupport.idleUntil(() -> false, 100);
        List<Fragment> fragments = home.getFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment f = fragments.get(i);
            if (type.isInstance(f) && f.isAdded() && !f.isHidden()) {
                return type.cast(f);
            }
        }
        assertNotNull(type.getSimpleName() + " is not shown", null);
        return null;
    }
}
