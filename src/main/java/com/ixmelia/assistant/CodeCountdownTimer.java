/*
 * Runs a 60-second countdown in one-second ticks on a verification-code send button. It shows the
 * remaining seconds as the button text and, on finish, restores the label and enables the button
 * again.
 */
package com.ixmelia.assistant;

import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.widget.Button;

public final class CodeCountdownTimer extends CountDownTimer {
    /**
     * Modes 0 to 2 expect target to be a Button; any other mode expects a LoginActivity and drives
     * its btnSendCode.
     */
    public final int mode;
    public final KeyEvent.Callback target;

    public CodeCountdownTimer(KeyEvent.Callback callback, int i) {
        super(60000L, 1000L);
        this.mode = i;
        this.target = callback;
    }

    @Override // android.os.CountDownTimer
    public final void onFinish() {
        switch (this.mode) {
            case 0:
                Button button = (Button) this.target;
                // Re-enabling is the only change to the button's enabled state here; nothing in
                // this class disables it.
                button.setEnabled(true);
                button.setText("获取验证码");
                return;
            case 1:
                Button button2 = (Button) this.target;
                button2.setEnabled(true);
                button2.setText("获取验证码");
                return;
            case 2:
                Button button3 = (Button) this.target;
                button3.setEnabled(true);
                button3.setText("发送验证码");
                return;
            default:
                LoginActivity loginActivity = (LoginActivity) this.target;
                loginActivity.btnSendCode.setEnabled(true);
                loginActivity.btnSendCode.setText("获取验证码");
                return;
        }
    }

    @Override // android.os.CountDownTimer
    public final void onTick(long j) {
        switch (this.mode) {
            case 0:
                ((Button) this.target).setText((j / 1000) + "s");
                return;
            case 1:
                ((Button) this.target).setText((j / 1000) + "s");
                return;
            case 2:
                ((Button) this.target).setText((j / 1000) + "秒");
                return;
            default:
                ((LoginActivity) this.target).btnSendCode.setText((j / 1000) + "s");
                return;
        }
    }
}
