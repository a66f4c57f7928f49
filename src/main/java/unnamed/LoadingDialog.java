/*
 * Full-width loading indicator: AnimatedDialog slides five views from just left of the screen to
 * its right edge in a staggered, repeating animation, and LoadingDialog wraps it with show,
 * dismiss and cancel hooks. The three-argument constructor ties a cancel of the dialog to a
 * running task: the cancel calls the ApiCallback's onCancel, disposes the task if still active and
 * then drops the callback, so a second cancel does nothing. Animators are created once in the
 * constructor and are started and stopped by the dialog's own onStart and onStop.
 */
package unnamed;

import io.reactivex.disposables.Disposable;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import us.quarevel.client.R;

@SuppressLint("InflateParams")
public class LoadingDialog {
    private AnimatedDialog dialog;
    private Disposable task;
    private ApiCallback<?> cancelCallback;

    public LoadingDialog(Context context) {
        dialog = new AnimatedDialog(context);
    }

    public LoadingDialog(Context context, Disposable task, ApiCallback<?> cancelCallback) {
        dialog = new AnimatedDialog(context);
        this.task = task;
        this.cancelCallback = cancelCallback;
        dialog.setOnCancelListener(cancelListener);
    }

    public void show() {
        // Guarded so a repeated call while visible does nothing.
        if (!dialog.isShowing()) dialog.show();
    }

    /**
     * Replaces the task-cancelling listener set by the three-argument constructor, if there was
     * one.
     */
    public void setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
        dialog.setOnCancelListener(onCancelListener);
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    static class AnimatedDialog extends Dialog {
        private float width, offset;
        private List<ObjectAnimator> animators = new ArrayList<ObjectAnimator>();

        public AnimatedDialog(Context context) {
            super(context, R.style.DialogTheme);
            // Screen width in pixels is both the dialog's width and the end point of each view's
            // travel.
            width = context.getResources().getDisplayMetrics().widthPixels;
            offset = context.getResources().getDimensionPixelOffset(R.dimen.loading_dot_size);
            setContentView(LayoutInflater.from(context).inflate(R.layout.layout_dialog_loading, null),
                    new ViewGroup.LayoutParams((int) width, ViewGroup.LayoutParams.WRAP_CONTENT));
            View sh1 = findViewById(R.id.loading_sh1);
            View sh2 = findViewById(R.id.loading_sh2);
            View sh3 = findViewById(R.id.loading_sh3);
            View sh4 = findViewById(R.id.loading_sh4);
            View sh5 = findViewById(R.id.loading_sh5);
            animateView(sh1, 0);
            animateView(sh2, 1);
            animateView(sh3, 2);
            animateView(sh4, 3);
            animateView(sh5, 4);
            setCanceledOnTouchOutside(false);
        }

        private void animateView(View view, int sequence) {
            // Moves x from minus one dot size, just off the left edge, to the screen width, just
            // off the right edge.
            ObjectAnimator animator = ObjectAnimator.ofFloat(view, "x", -offset, width);
            animator.setDuration(2000);
            animator.setInterpolator(new ShakeInterpolator());
            animator.setRepeatCount(ObjectAnimator.INFINITE);
            // Start delays are 0, 120, 240, 360 and 480 ms for the five views, which spaces them
            // out along the track.
            animator.setStartDelay(sequence * 120);
            animators.add(animator);
        }

        @Override
        protected void onStart() {
            super.onStart();
            // The endless animators run only while the dialog shows, so a dismissed dialog keeps
            // no animator holding its views.
            for (ObjectAnimator animator : animators) animator.start();
        }

        @Override
        protected void onStop() {
            super.onStop();
            for (ObjectAnimator animator : animators) animator.cancel();
        }
    }

    static class ShakeInterpolator implements TimeInterpolator {

        @Override
        public float getInterpolation(float v) {
            // Time is stretched so the move ends at 70% of each 2000 ms cycle; for the last 600 ms
            // percent exceeds 1 and the view rests at the end.
            float percent = v / 0.7f, result = 1.0f;
            if (!(percent > 1.0f)) {
                // A quartic in percent that is 0 at percent 0 and 1 at percent 1; at percent 0.5
                // (v = 0.35) the terms add 0.15 + 0.125 + 0.125 + 0.0625 = 0.4625, just under
                // halfway along the track.
                float newPercent = 1.0f - percent;
                result = 0.0f * newPercent * newPercent * newPercent * newPercent;
                result += 2.4f * newPercent * newPercent * newPercent * percent;
                result += 2.0f * newPercent * newPercent * percent * percent;
                result += 2.0f * newPercent * percent * percent * percent;
                result += 1.0f * percent * percent * percent * percent;
            }
            return result;
        }
    }

    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialogInterface) {
            if (cancelCallback != null) {
                cancelCallback.onCancel();
                // The callback is told first and the task disposed afterwards; a task already
                // disposed is left alone.
                if (task != null && !task.isDisposed()) {
                    task.dispose();
                }
                // Cleared so a later cancel repeats neither step.
                cancelCallback = null;
            }
        }
    };
}
