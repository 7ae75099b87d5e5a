package com.ixmelia.assistant;

import android.util.Log;
import android.view.View;

/**
 * Fields are untyped because two unrelated uses share the class: delivering a login token and
 * cancelling an animation. Each method casts the fields to its own types.
 */
public final class LoginResultHandler implements StringCallback, c3.a_2 {

    public final Object activity;
    public final Object user;
    public final Object password;
    public final Object code;

    public LoginResultHandler(Object activity, Object user, Object password, Object code) {
        this.activity = activity;
        this.user = user;
        this.password = password;
        this.code = code;
    }

    @Override
    public void deliver(String token) {
        LoginActivity loginActivity = (LoginActivity) this.activity;
        String user = (String) this.user;
        String password = (String) this.password;
        String code = (String) this.code;
        // Progress is shown before the login request runs on the repository executor rather than
        // the calling thread.
        loginActivity.progressBar.setVisibility(View.VISIBLE);
        AuthRepository authRepository = loginActivity.authRepository;
        LoginCallbackDispatcher loginCallbackDispatcher = new LoginCallbackDispatcher(loginActivity, 2);
        authRepository.executor.execute(new BackgroundTask(authRepository, user, password, code, token, loginCallbackDispatcher, 0));
    }

    @Override
    public void onCancel() {
        View view = (View) this.activity;
        u3.i_2 effectsController = (u3.i_2) this.user;
        f5.b_2 animationInfo = (u3.e_2) this.password;
        u3.t0_2 operation = (u3.t0_2) this.code;
        // The animation is cleared before the transition ends. The message is logged only when
        // verbose logging is enabled.
        view.clearAnimation();
        effectsController.a.endViewTransition(view);
        animationInfo.e();
        if (u3.j0_2.H(2)) {
            Log.v("FragmentManager", "Animation from operation " + operation + " has been cancelled.");
        }
    }
}
