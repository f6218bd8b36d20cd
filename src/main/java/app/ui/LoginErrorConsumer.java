/*
 * Flips the login page from loading to its error state in one call, through the fragment's view
 * fields; as view code it has to run on the main thread.
 */
package app.ui;

import android.view.View;

import io.reactivex.functions.Consumer;

/**
 * Shows the login page's error panel (recharge form and buttons) with log as the status text, and
 * stops the load animation. The value is the loading state, false (loading is over) as
 * showLoginError sends it.
 */
public final class LoginErrorConsumer implements Consumer<Boolean> {
    public final LoginFragment fragment;
    public final String log;

    public LoginErrorConsumer(LoginFragment fragment, String log) {
        this.fragment = fragment;
        this.log = log;
    }

    @Override
    public void accept(Boolean loading) {
        LoginFragment f = fragment;
        f.loadAnimation.stop();
        f.loadAnimView.setVisibility(View.GONE);
        f.errorLogLayout.setVisibility(View.VISIBLE);
        f.codeText.setText(log);
        // Focus lands on the code edit so it can be typed into at once.
        f.codeEdit.requestFocus();
    }
}
