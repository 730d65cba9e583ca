/*
 * Runs one tick of a wheel fling per call: turns the fling speed into a scroll step, moves the
 * wheel, pins a non-looping wheel at its ends, slows the speed by 20 and sends a message to the
 * wheel's handler. The wheel stores the task's handle in future, which the task uses to cancel
 * itself.
 */
package com.cynonex.wave.ucm.ui.schedule.widget.wheel.timer;

import com.cynonex.wave.ucm.ui.schedule.widget.wheel.view.WheelView;

import java.util.TimerTask;
import java.util.concurrent.ScheduledFuture;

/**
 * 动画处理
 */
public final class InertiaTimerTask extends TimerTask {

    /**
     * 初速度
     */
    private final float mFirstVelocityY;
    /**
     * 当前滚动速度，MAX_VALUE 表示尚未取初速度
     */
    private float mCurrentVelocityY = Integer.MAX_VALUE;

    /**
     * the event wheel view
     */
    private final WheelView mWheelView;

    /**
     * This task's handle, set by the wheel under its lock when it schedules the task
     */
    public ScheduledFuture<?> future;

    public InertiaTimerTask(WheelView wheelView, float velocityY) {
        super();
        this.mWheelView = wheelView;
        this.mFirstVelocityY = velocityY;
    }

    @Override
    public final void run() {
        // On the first run a speed beyond 2000 either way is capped, so 3500 becomes 2000 and
        // -2600 becomes -2000.
        if (mCurrentVelocityY == Integer.MAX_VALUE) {
            if (Math.abs(mFirstVelocityY) > 2000F) {
                mCurrentVelocityY = mFirstVelocityY > 0 ? 2000F : -2000F;
            } else {
                mCurrentVelocityY = mFirstVelocityY;
            }
        }

        // Once the speed is at most 20 the task cancels its own future and sends message 2000
        // instead of moving.
        if (Math.abs(mCurrentVelocityY) >= 0F && Math.abs(mCurrentVelocityY) <= 20F) {
            mWheelView.cancelFuture(future);
            mWheelView.getHandler().sendEmptyMessage(2000);

            return;
        }

        //move the view
        int dy = (int) (mCurrentVelocityY / 100F);
        // A speed of 2000 gives dy 20; positive speed lowers totalScrollY.
        mWheelView.setTotalScrollY(mWheelView.getTotalScrollY() - dy);
        if (!mWheelView.isLoop()) {
            float itemHeight = mWheelView.getItemHeight();
            // For example initPosition 2, item height 40 and 10 items give top -80 and bottom 280.
            float top = -mWheelView.getInitPosition() * itemHeight;
            float bottom = (mWheelView.getItemsCount() - 1
                    - mWheelView.getInitPosition()) * itemHeight;

            // Within a quarter item of an edge, that edge becomes the position before this tick's
            // move, so the check below pins the scroll back there.
            if (mWheelView.getTotalScrollY() - itemHeight * 0.25 < top) {
                top = mWheelView.getTotalScrollY() + dy;
            } else if (mWheelView.getTotalScrollY() + itemHeight * 0.25 > bottom) {
                bottom = mWheelView.getTotalScrollY() + dy;
            }

            // A speed of 40 or -40 decays to magnitude 20 below, so the next run stops the fling.
            if (mWheelView.getTotalScrollY() <= top) {
                mCurrentVelocityY = 40F;
                mWheelView.setTotalScrollY((int) top);
            } else if (mWheelView.getTotalScrollY() >= bottom) {
                mWheelView.setTotalScrollY((int) bottom);
                mCurrentVelocityY = -40F;
            }
        }
        // 越来越慢
        if (mCurrentVelocityY < 0.0F) {
            mCurrentVelocityY += 20.0F;
        } else {
            mCurrentVelocityY -= 20.0F;
        }

        mWheelView.getHandler().sendEmptyMessage(1000);
    }
}
