/*
 * Hosts either JoinFragment or LinkFragment in one container: JoinFragment when no login cookie is
 * stored, LinkFragment otherwise. On creation it reuses any fragments the FragmentManager restored
 * under TAG_JOIN or TAG_LINK, works out which one was current, and switches to the one the login
 * state calls for. onNewIntent repeats that choice and forwards the Intent, and back presses go to
 * whichever fragment is current.
 */
package com.cynonex.wave.ucm.ui.meeting;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.cynonex.wave.ucm.common.SharePreferenceUtil;
import com.cynonex.wave.ucm.ui.base.BaseActivity;
import com.cynonex.wavesdk.R;

public class JoinUrlActivity extends BaseActivity {
   private static final String TAG = "JoinUrlActivity";
   public static final String TAG_JOIN = "tag_join";
   public static final String TAG_LINK = "tag_link";
   private JoinFragment joinFragment;
   private LinkFragment linkFragment;
   /**
    * The fragment currently shown; switchFragment uses it to decide whether to add or hide.
    */
   private Fragment sCurrentFragment;

   @Override protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_schedule_meeting);
      initFragment();
   }

   private void initFragment() {
      FragmentManager manager = getFragmentManager();
      Fragment join = manager.findFragmentByTag(TAG_JOIN);
      Fragment link = manager.findFragmentByTag(TAG_LINK);
      joinFragment = join != null ? (JoinFragment) join : new JoinFragment();
      linkFragment = link != null ? (LinkFragment) link : new LinkFragment();
      // After a restore, the link fragment counts as current when it exists and either the join
      // fragment is absent or the link fragment is visible.
      if (link != null && (join == null || !link.isHidden())) {
         sCurrentFragment = link;
      }
      else if (join != null) {
         sCurrentFragment = join;
      }
      boolean isJoin = isJoin();
      switchFragment(isJoin ? joinFragment : linkFragment, isJoin ? TAG_JOIN : TAG_LINK);
   }

   private boolean isJoin() {
      return TextUtils.isEmpty(SharePreferenceUtil.getUCMCookie(this));
   }

   @Override protected void onNewIntent(Intent intent) {
      super.onNewIntent(intent);
      boolean isJoin = isJoin();
      switchFragment(isJoin ? joinFragment : linkFragment, isJoin ? TAG_JOIN : TAG_LINK);
      // Switches first, then forwards the Intent to the fragment that now matches the login state.
      if (isJoin) {
         joinFragment.onNewIntent(intent);
      }
      else {
         linkFragment.onNewIntent(intent);
      }
   }

   @Override public void onBackPressed() {
      if (sCurrentFragment instanceof JoinFragment) {
         joinFragment.onBackPressed();
      }
      else if(sCurrentFragment instanceof LinkFragment){
         linkFragment.onBackPressed();
      }
   }

   private void switchFragment(Fragment fragment, String tag) {
      FragmentManager manager = getFragmentManager();
      FragmentTransaction transaction = manager.beginTransaction();
      // On the first switch nothing is shown yet, so the fragment is added with the launching
      // Intent as its "data" argument, which JoinFragment reads in onCreateIntent.
      if (sCurrentFragment == null) {
         Bundle bundle = new Bundle();
         bundle.putParcelable("data", getIntent());
         fragment.setArguments(bundle);
         transaction.add(R.id.container, fragment, tag).show(fragment);
      }
      else {
         Fragment temp = manager.findFragmentByTag(tag);
         // A fragment neither added nor found by tag is added here; otherwise the existing one is
         // only shown, so each fragment is added to the container at most once.
         if (!fragment.isAdded() && temp == null) {
            transaction.add(R.id.container, fragment, tag)
                  .hide(sCurrentFragment)
                  .show(fragment);
         }
         else {
            transaction
                  .hide(sCurrentFragment)
                  .show(fragment);
         }
      }
      sCurrentFragment = fragment;
      // Committing with state loss allowed lets this run from onNewIntent even after the
      // activity's state has been saved.
      transaction.commitAllowingStateLoss();
   }
}
