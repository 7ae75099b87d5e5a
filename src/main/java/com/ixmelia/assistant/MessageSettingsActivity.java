package com.ixmelia.assistant;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import guard.ActivityGuard;

/**
 * Settings of one private chat: a remark shown as the chat's title (DispatchingClickListener case
 * 8) and the chat background (RadioCheckListener mode 1), both kept in preferences per thread.
 * Extras: "conversationId", "receiverUserId", "title".
 */
public class MessageSettingsActivity extends androidx.appcompat.app.AppCompatActivity {
    public static int INITIAL_VALUE;

    public int conversationId;
    public String receiverUserId;
    public SharedPreferences preferences;

    /** The thread is named by its conversation id once it has one, otherwise by the receiver. */
    public static String threadPrefKey(int conversationId, String receiverUserId, String name) {
        return conversationId > 0 ? "message_thread_c" + conversationId + "_" + name : "message_thread_u" + receiverUserId + "_" + name;
    }

    public final String threadPrefKey(String name) {
        return threadPrefKey(this.conversationId, this.receiverUserId, name);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(ActivityGuard.canRestoreState(this) ? savedInstanceState : null);
        if (ActivityGuard.isBlocked(this)) return;
        setContentView(R.layout.activity_message_settings);
        Intent intent = getIntent();
        this.conversationId = intent.getIntExtra("conversationId", 0);
        this.receiverUserId = intent.getStringExtra("receiverUserId");
        this.preferences = getSharedPreferences("watch_assistant_prefs", 0);
        ((TextView) findViewById(R.id.tvTitle)).setText(intent.getStringExtra("title"));
        findViewById(R.id.btnBack).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                finish();
            }
        });
        EditText remarkInput = (EditText) findViewById(R.id.messageRemarkInput);
        remarkInput.setText(this.preferences.getString(threadPrefKey("remark"), ""));
        findViewById(R.id.messageRemarkSave).setOnClickListener(new DispatchingClickListener(this, 8, remarkInput));
        RadioGroup group = (RadioGroup) findViewById(R.id.messageBgGroup);
        int[] ids = {R.id.messageBgDefault, R.id.messageBgWarm, R.id.messageBgBlue, R.id.messageBgDark};
        int background = this.preferences.getInt(threadPrefKey("background"), 0);
        // The stored choice is checked before the listener is set, so opening saves nothing.
        group.check(ids[background >= 0 && background < 4 ? background : 0]);
        group.setOnCheckedChangeListener(new RadioCheckListener(this, 1));
    }
}
