/*
 * Queues added and removed rows until RecyclerView calls runPendingAnimations. That call starts an
 * animation for each queued row and moves the row into running. Every end or cancel goes through
 * finish, which dispatches the matching finished callback once and reports the batch done when no
 * list holds anything. Subclasses only place an added row and build the removal animation. This
 * class always animates an added row back to translation 0 and alpha 1, so prepareAdd must change
 * only those properties, which reset also restores.
 */
package com.pelvara.app.oa.core.views.recyclerview.animator;

import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared part of the list animators: added and removed rows slide (how, the subclass says);
 * moved and changed rows jump to their place at once. Removals run first, then additions.
 */
public abstract class BaseItemAnimator extends SimpleItemAnimator {

    protected final RecyclerView recyclerView;
    /**
     * Rows given to animateRemove or animateAdd but not yet started; runPendingAnimations empties
     * both lists.
     */
    private final List<RecyclerView.ViewHolder> pendingRemovals = new ArrayList<>();
    private final List<RecyclerView.ViewHolder> pendingAdditions = new ArrayList<>();
    /**
     * Rows whose animation has started; runningRemovals is the subset that are removals, which
     * tells finish and endAnimation which finished callback to dispatch.
     */
    private final List<RecyclerView.ViewHolder> running = new ArrayList<>();
    private final List<RecyclerView.ViewHolder> runningRemovals = new ArrayList<>();

    protected BaseItemAnimator(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /** Puts a row that is about to be added at its starting place (e.g. off to one side). */
    protected abstract void prepareAdd(View view);

    /** Where a removed row slides to: returns the animation, not yet started. */
    protected abstract ViewPropertyAnimatorCompat animateRemoveOut(View view);

    /** Clears what prepareAdd or the remove animation changed on a reused row. */
    protected void reset(View view) {
        view.setTranslationX(0);
        view.setTranslationY(0);
        view.setAlpha(1);
    }

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        // Ending any earlier animation first keeps a holder in at most one queue at a time.
        endAnimation(holder);
        pendingRemovals.add(holder);
        return true;
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        endAnimation(holder);
        // The starting offset is applied here, so the row is already at its starting place when
        // runPendingAnimations later animates it from there.
        prepareAdd(holder.itemView);
        pendingAdditions.add(holder);
        return true;
    }

    @Override
    public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        // Moves are not animated: the finished callback goes out at once, and false tells
        // RecyclerView that no runPendingAnimations call is needed for this row.
        dispatchMoveFinished(holder);
        return false;
    }

    @Override
    public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder,
                                 int fromLeft, int fromTop, int toLeft, int toTop) {
        // The old holder is reported as the old item, and a distinct new holder is reported
        // separately, so each gets exactly one finished callback.
        dispatchChangeFinished(oldHolder, true);
        if (newHolder != null && newHolder != oldHolder) {
            dispatchChangeFinished(newHolder, false);
        }
        return false;
    }

    @Override
    public void runPendingAnimations() {
        boolean removals = !pendingRemovals.isEmpty();
        for (final RecyclerView.ViewHolder holder : new ArrayList<>(pendingRemovals)) {
            running.add(holder);
            runningRemovals.add(holder);
            dispatchRemoveStarting(holder);
            animateRemoveOut(holder.itemView).setDuration(getRemoveDuration()).setStartDelay(0)
                    .setListener(new ViewPropertyAnimatorListener() {
                        @Override
                        public void onAnimationStart(View view) {
                        }

                        @Override
                        public void onAnimationEnd(View view) {
                            finish(holder, true);
                        }

                        @Override
                        public void onAnimationCancel(View view) {
                        }
                    }).start();
        }
        pendingRemovals.clear();
        // Additions wait for the removals. With a remove duration of 120 ms, added rows start 120
        // ms later; with no removals they start at once.
        long delay = removals ? getRemoveDuration() : 0;
        for (final RecyclerView.ViewHolder holder : new ArrayList<>(pendingAdditions)) {
            running.add(holder);
            dispatchAddStarting(holder);
            // Animates back to translation 0 and alpha 1, undoing what prepareAdd set.
            ViewCompat.animate(holder.itemView).translationX(0).translationY(0).alpha(1)
                    .setDuration(getAddDuration()).setStartDelay(delay)
                    .setListener(new ViewPropertyAnimatorListener() {
                        @Override
                        public void onAnimationStart(View view) {
                        }

                        @Override
                        public void onAnimationEnd(View view) {
                            finish(holder, false);
                        }

                        @Override
                        public void onAnimationCancel(View view) {
                            // A cancelled addition is snapped to its resting state.
                            reset(view);
                        }
                    }).start();
        }
        pendingAdditions.clear();
    }

    private void finish(RecyclerView.ViewHolder holder, boolean removed) {
        // Clearing the listener keeps this holder's callbacks from firing again when the recycled
        // view is animated later.
        ViewCompat.animate(holder.itemView).setListener(null);
        reset(holder.itemView);
        runningRemovals.remove(holder);
        // remove returns true only the first time. A holder that reaches finish twice, through its
        // end listener and through endAnimation, is therefore dispatched once.
        if (running.remove(holder)) {
            if (removed) {
                dispatchRemoveFinished(holder);
            } else {
                dispatchAddFinished(holder);
            }
        }
        // When this was the last queued or running row, the whole batch is reported done.
        if (!isRunning()) {
            dispatchAnimationsFinished();
        }
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder holder) {
        // Cancels first. Queued rows never started, so they are reset and reported finished here;
        // started rows go through finish, with the removal flag taken from runningRemovals.
        ViewCompat.animate(holder.itemView).cancel();
        if (pendingRemovals.remove(holder)) {
            reset(holder.itemView);
            dispatchRemoveFinished(holder);
        }
        if (pendingAdditions.remove(holder)) {
            reset(holder.itemView);
            dispatchAddFinished(holder);
        }
        if (running.contains(holder)) {
            finish(holder, runningRemovals.contains(holder));
        }
    }

    @Override
    public void endAnimations() {
        // Copies are iterated because endAnimation removes holders from these lists.
        for (RecyclerView.ViewHolder holder : new ArrayList<>(pendingRemovals)) {
            endAnimation(holder);
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<>(pendingAdditions)) {
            endAnimation(holder);
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<>(running)) {
            endAnimation(holder);
        }
        // Reported even when nothing was queued or running.
        dispatchAnimationsFinished();
    }

    @Override
    public boolean isRunning() {
        return !pendingRemovals.isEmpty() || !pendingAdditions.isEmpty() || !running.isEmpty();
    }

    protected int width(View view) {
        int w = view.getWidth();
        // A row not yet measured (width 0) falls back to the list's width, so it is still moved a
        // full width off screen.
        return w > 0 ? w : recyclerView.getWidth();
    }

    protected int height(View view) {
        int h = view.getHeight();
        return h > 0 ? h : recyclerView.getHeight();
    }
}
