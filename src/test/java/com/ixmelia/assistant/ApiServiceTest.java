package com.ixmelia.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.BackendStub;

/** The shared plumbing: ApiService, its {code, message, data} envelope and the stored token. */
@RunWith(RobolectricTestRunner.class)
public class ApiServiceTest {

    @Rule
    public Backend backend = new Backend();

    /** Records what a task posts back on the main thread. */
    static final class Answer implements ResultCallback {
        Object result;
        String message;
        boolean done;

        @Override
        public void onResult(Object result) {
            this.result = result;
            done = true;
        }

        @Override
        public void onMessage(String message) {
            this.message = message;
            done = true;
        }
    }

    @Test
    public void nonZeroCodeReachesTheErrorBranchWithTheServersMessage() {
        RuntimeEnvironment.getApplication().getSharedPreferences("watch_assistant_prefs", Context.MODE_PRIVATE)
                .edit().putString("token", "revoked").commit();
        ApiService api = new ApiService(RuntimeEnvironment.getApplication());
        Answer answer = new Answer();
        api.executor.execute(new ExecutorTask(api, answer, 8));

        Backend.await(() -> answer.done);
        assertEquals(BackendStub.SESSION_INVALID, answer.message);
        assertNull(answer.result);
    }

    @Test
    public void requestWithTheStoredTokenGetsThatUsersData() {
        backend.logIn("token@example.com");
        ApiService api = new ApiService(RuntimeEnvironment.getApplication());
        Answer answer = new Answer();
        api.executor.execute(new ExecutorTask(api, answer, 8));

        Backend.await(() -> answer.done);
        assertNull(answer.message);
        assertEquals("token@example.com", ((UserInfo) answer.result).getEmail());
    }
}
