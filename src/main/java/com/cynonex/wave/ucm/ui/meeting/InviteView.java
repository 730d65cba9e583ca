/*
 * Shows a meeting's invitee list under a title bar, for either a video or an audio meeting. The
 * host calls showLoading while data is pending, then setMemberAdapter. That call stores the
 * meeting entities and flags, builds the member list and the number/join-time pairs, and hands
 * both to MeetingDetailInviteAdapter. The edit button's listener reads those stored fields to
 * prepare ScheduleComponent, so it relies on setMemberAdapter having run first. For video
 * meetings, the office flag picks between the conference part and the reservation part of the
 * video entity.
 */
package com.cynonex.wave.ucm.ui.meeting;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.cynonex.wave.ucm.ui.meeting.entity.Attendee;
import com.cynonex.wave.ucm.ui.meeting.entity.Attending;
import com.cynonex.wave.ucm.ui.meeting.entity.AudioMeetingDetailEntity;
import com.cynonex.wave.ucm.ui.meeting.entity.MembersEntity;
import com.cynonex.wave.ucm.ui.meeting.entity.VideoMeetingDetailEntity;
import com.cynonex.wave.ucm.ui.meeting.entity.VideoReservationIdEntity;
import com.cynonex.wave.ucm.ui.schedule.ScheduleComponent;
import com.cynonex.wave.ucm.ui.schedule.ScheduleInviteesFragment;
import com.cynonex.wave.ucm.ui.schedule.entity.MeetingRoomType;
import com.cynonex.wave.ucm.ui.schedule.model.ScheduleManager;
import com.cynonex.wave.ucm.view.UCMActionBar;
import com.cynonex.wavesdk.R;

import java.util.ArrayList;

public class InviteView extends LinearLayout {
   private AudioMeetingDetailEntity mAudioDetailEntity;
   private VideoMeetingDetailEntity mVideoDetailEntity;
   private View mLoadingView;
   /**
    * Set by setMemberAdapter; the edit listener uses it to choose the video entity over the audio
    * one.
    */
   private boolean isVideoConf;
   /**
    * Set by setMemberAdapter; for video meetings it selects the conference entity instead of the
    * reservation entity.
    */
   private boolean isOffice;
   private ListView mListView;
   private UCMActionBar mBar;
   private Context mContext;

   public InviteView(Context context) {
      this(context, null);
   }

   public InviteView(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
   }

   public InviteView(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      this.mContext = context;
      LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      // Inflates straight into this LinearLayout (attachToRoot true), so the findViewById calls
      // below search this view's own children.
      inflate.inflate(R.layout.meeting_detail_invitees, this, true);

      mBar = findViewById(R.id.meeting_detail_invitees_bar);
      mBar.setDividerVisible(true);
      mBar.setBrightTheme();
      mListView = findViewById(R.id.meeting_detail_invitees_listView);

      // The back arrow casts the context to Activity, so this view has to be built with an
      // Activity context.
      mBar.setLeftOption(R.mipmap.icon_back_black, v -> ((Activity) mContext).onBackPressed());
      mBar.setRightListener(mEditInviteListener);
      mBar.setRightOption(R.mipmap.top_edit);
      mLoadingView = findViewById(R.id.invitees_loading);
   }

   /**
    * Prepares ScheduleComponent from the stored entity of the current meeting kind, then asks the
    * hosting MeetingDetailActivity to show its invitee editing page.
    */
   private OnClickListener mEditInviteListener = new OnClickListener() {
      @Override public void onClick(View v) {
         if (isVideoConf) {
            VideoReservationIdEntity entity = getVideoDetailEntity(isOffice);
            if (isOffice) {
               // Office video meetings are tagged as an offline meeting room before the schedule
               // component is set up with them.
               entity.setMeeting_room_type(MeetingRoomType.OFFLINE_MEETING_ROOM);
            }
            ScheduleComponent.setup(mContext, entity, false, true);
         }
         else {
            ScheduleComponent.setup(mContext, mAudioDetailEntity.getBookid(), false, true);
         }
         // Integer.MAX_VALUE effectively removes the invitee count limit while editing an existing
         // meeting.
         ScheduleManager.newInstance().setMaxLimit(Integer.MAX_VALUE);
         ScheduleInviteesFragment fragment = new ScheduleInviteesFragment();
         fragment.setArguments(new Bundle());
         ((MeetingDetailActivity) mContext).switchFragment(2);
      }
   };

   /**
    * Hides the list and the edit button and shows a plain title with no count, until
    * setMemberAdapter fills them in.
    */
   public void showLoading() {
      if (mLoadingView != null) {
         mLoadingView.setVisibility(View.VISIBLE);
         mListView.setVisibility(View.GONE);
      }
      if (mBar != null) {
         mBar.setRightVisible(false);
         mBar.setTitle(R.string.schedule_meeting_invitees);
      }
   }

   public void setMemberAdapter(boolean isVideoConf, boolean isEnd, boolean isCreate, boolean isOffice,
                                VideoMeetingDetailEntity videoDetailEntity, AudioMeetingDetailEntity entity) {
      this.mVideoDetailEntity = videoDetailEntity;
      this.mAudioDetailEntity = entity;
      this.isVideoConf = isVideoConf;
      this.isOffice = isOffice;
      mLoadingView.setVisibility(View.GONE);
      mListView.setVisibility(View.VISIBLE);
      // Only the meeting creator (isCreate) gets the edit button.
      mBar.setRightVisible(isCreate);
      String status = isVideoConf
            ? getVideoDetailEntity(isOffice).getConf_reservation_status()
            : entity.getBookid().getConf_reservation_status();
      // For example, status "inuse" with isEnd false gives isInMeeting true, so isAdapterEdit is
      // true. Any status other than the two listed, including null, leaves it false unless the
      // meeting has ended.
      boolean isInMeeting = "inuse".equals(status) || "about_to_begin".equals(status);
      boolean isAdapterEdit = isEnd || isInMeeting;

      ArrayList<MeetingDetailInviteAdapter.NumberPair> phones = new ArrayList<>();
      // Ended meetings list recorded attendees by user id. Otherwise the current attending entries
      // are used, keyed by member number for video or caller id for audio.
      if (isEnd) {
         ArrayList<Attendee> attendees = isVideoConf
               ? getVideoDetailEntity(isOffice).getAttendee()
               : entity.getBookid().getAttendee();
         for (Attendee attendee : attendees) {
            phones.add(new MeetingDetailInviteAdapter.NumberPair(attendee.getUser_id(), attendee.getJoin_time()));
         }
      }
      else {
         ArrayList<Attending> attendingList = isVideoConf
               ? getVideoDetailEntity(isOffice).getAttending()
               : entity.getBookid().getAttending();
         for (Attending attending : attendingList) {
            String number = isVideoConf ? attending.getMember_number() : attending.getCaller_id();
            phones.add(new MeetingDetailInviteAdapter.NumberPair(number, attending.getJoin_time()));
         }
      }

      MeetingDetailInviteAdapter adapter = new MeetingDetailInviteAdapter(
            mContext,
            isEnd,
            isAdapterEdit,
            getMembers(isVideoConf, isOffice, videoDetailEntity, entity),
            phones);
      mListView.setAdapter(adapter);
      // Appends the adapter's row count in parentheses to the title text, e.g. five rows add
      // "(5)".
      mBar.setTitle(mContext.getString(R.string.schedule_meeting_invitees) + "(" + adapter.getCount() + ")");

   }

   private ArrayList<MembersEntity> getMembers(boolean isVideoConf,
                                               boolean isOffice,
                                               VideoMeetingDetailEntity videoDetailEntity,
                                               AudioMeetingDetailEntity entity) {
      ArrayList<MembersEntity> members;
      if (isVideoConf) {
         members = getVideoDetailEntity(isOffice).getMembers();
      }
      else {
         members = entity.getBookid().getMembers();
      }
      // A missing member list is treated as empty rather than passed on as null.
      if (members == null) {
         members = new ArrayList<>();
      }

      // Works on a copy, so removing the admin below leaves the entity's own list untouched.
      ArrayList<MembersEntity> tempArrayList = new ArrayList<>(members);
      for (MembersEntity temp : tempArrayList) {
         String admin = temp.getIs_admin();
         if ("yes".equals(admin)) {
            //如果成员是管理员，等于隐藏
            tempArrayList.remove(temp);
            // Stops after the first member marked "yes", so at most one admin is removed; e.g.
            // [A(admin), B, C] becomes [B, C]. Breaking also stops the for-each from advancing
            // over the list it just modified.
            break;
         }
      }
      return tempArrayList;
   }

   private VideoReservationIdEntity getVideoDetailEntity(boolean isOffice) {
      // Office meetings read the conference part of the video entity, others the reservation part.
      return isOffice ? mVideoDetailEntity.getConference() : mVideoDetailEntity.getReservation_id();
   }

}
