/*
 * Runnable posted for the home page that performs one of five UI steps picked by action. Action 0
 * focuses firstFocusView, 1 hides both side panels, 2 focuses the first row, and 3 hides the
 * prompt. Any other value closes the loading dialog and slides the rows, title and bottom bar back
 * into place.
 */
package app.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

public final class PageActionRunnable implements Runnable {
    public final HomeFragment owner;
    public final int action;

    public PageActionRunnable(HomeFragment owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public void run() {
        switch(action) {
            case 0: {
                View v = owner.firstFocusView;
                // The null checks let the view or row be absent by the time the runnable runs.
                if(v != null) v.requestFocus();
                break;
            }
            case 1: {
                owner.leftPanel.setVisibility(View.GONE);
                owner.rightPanel.setVisibility(View.GONE);
                break;
            }
            case 2: {
                View c = owner.rowContainer.getChildAt(0);
                if(c != null) c.requestFocus();
                break;
            }
            case 3: {
                owner.promptView.setVisibility(View.GONE);
                break;
            }
            default: {
                HomeFragment f = this.owner;
                f.loadingDialogHolder.dialog.dismiss();
                AnimatorSet animator = new AnimatorSet();
                Animator[] components = new Animator[3];
                // Each animation starts from the view's current translationY and ends at 0, so a
                // view already partly moved finishes from where it is. All three run together for
                // 300 ms, and FadeInListener receives the set's events.
                components[0] = ObjectAnimator.ofFloat(
                        f.rowContainer, "translationY",
                        f.rowContainer.getTranslationY(), 0.0F);
                components[1] = ObjectAnimator.ofFloat(
                        f.titleView, "translationY",
                        f.titleView.getTranslationY(), 0.0F);
                components[2] = ObjectAnimator.ofFloat(
                        f.bottomBar, "translationY",
                        f.bottomBar.getTranslationY(), 0.0F);
                animator.playTogether(components);
                animator.setDuration(300L);
                animator.addListener(new FadeInListener(f));
                animator.start();
            }
        }
    }
}
