/*
 * Drives the login screen end to end under Robolectric. Each test starts LoginActivity through the
 * launcher intent, fills its fields and clicks its buttons, then waits for dialogs, toasts, shared
 * preferences and started intents while the Backend rule's server answers the requests. The shared
 * helpers find the latest alert or feedback-group dialog by its title, press dialog buttons and
 * advance the main looper, so flows that span network replies and several dialogs read as straight
 * sequences. Session state lives in the "watch_assistant_prefs" file, which tests seed before
 * launch and check afterwards. The last tests also start MainActivity to cover logout and the
 * forced return to login.
 */
package com.ixmelia.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** The login screen's jobs, from the launcher (LoginActivity) against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    /**
     * Each test seeds the rule's server (users, site config) before launching, and reads back
     * through lastCode the code the server was asked to mail.
     */
    @Rule
    public Backend backend = new Backend();

    // ---- welcome page: 开始 fades into the form; the policy links show the footer config

    @Test
    public void welcomeStartShowsTheFormAndPolicyLinksShowTheFooterHtml() {
        // Launching through the launcher query also checks that the manifest makes LoginActivity
        // the launcher activity.
        LoginActivity login = launch();
        assertEquals(View.VISIBLE, login.welcomeContainer.getVisibility());

        login.btnWelcomeStart.performClick();
        // One simulated second lets the fade finish, so the visibility checks see the end state.
        idle();
        assertEquals(View.GONE, login.welcomeContainer.getVisibility());
        assertEquals(View.VISIBLE, login.loginFormScroll.getVisibility());

        // The policy dialogs take their text from footerConfig, which arrives from the server, so
        // the links are clicked only once it is set.
        Backend.await(() -> login.footerConfig != null);
        login.tvTermsLink.performClick();
        assertPolicyDialog("用户协议", "不上传违法内容");
        login.tvPrivacyLink.performClick();
        assertPolicyDialog("隐私政策", "不会出售你的个人信息");
    }

    @Test
    public void maintenanceInTheSiteConfigIsNoticedAtStart() {
        backend.server.setSiteConfig("mobile_maintenance_enabled", true);
        // The message is padded with spaces, and the check below expects the trimmed text in the
        // notice.
        backend.server.setSiteConfig("mobile_maintenance_message", "  今晚升级  ");
        launch();

        // awaitAlert matches the title exactly, so a different alert being the latest one keeps it
        // waiting.
        AlertDialog notice = awaitAlert("系统维护中");
        assertEquals("今晚升级", shadowOf(notice).getMessage().toString());
    }

    // ---- password login: captcha, risk notice, e-mail verification, feedback groups, home

    @Test
    public void passwordLoginGoesThroughCaptchaRiskNoticeEmailVerificationAndGroupsToHome() {
        // This user is added with false and is the one led through e-mail verification, while
        // users added with true go from the risk notice straight on.
        backend.server.addUser("pw@example.com", "secret1", false);
        LoginActivity login = launch();
        login.etEmail.setText("pw@example.com");
        login.etPassword.setText("secret1");
        login.btnLogin.performClick();

        click(awaitAlert("玩机风险提示"), DialogInterface.BUTTON_POSITIVE);
        // The token is already stored once the risk notice is accepted, before the e-mail
        // verification steps.
        assertTrue(prefs().getString("token", "").length() > 0);
        click(awaitAlert("邮箱验证"), DialogInterface.BUTTON_POSITIVE);
        AlertDialog verify = awaitAlert("验证邮箱");
        verify.findViewById(R.id.btnSendVerifyCode).performClick();
        // The code exists only after the server has handled the send request, so the test waits
        // for it before typing it in.
        Backend.await(() -> backend.server.lastCode("pw@example.com") != null);
        ((EditText) verify.findViewById(R.id.etVerifyCode)).setText(backend.server.lastCode("pw@example.com"));
        verify.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The group dialog follows verification because the prompt flag was not set beforehand
        // (compare the code-login test).
        Dialog groups = awaitGroups();
        assertEquals("邮箱验证成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(prefs().getString("user_info", "").contains("\"emailVerified\":true"));
        // Index 1 is the second group row under the dialog message.
        assertTrue(groupRow(groups, 1).getText().toString().contains("群号 987654321"));
        groups.findViewById(R.id.btnPrimary).performClick();
        assertStarted(login, MainActivity.class);
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndAllowsAnotherTry() {
        backend.server.addUser("typo@example.com", "secret1", true);
        LoginActivity login = launch();
        login.etEmail.setText("typo@example.com");
        login.etPassword.setText("secret2");
        login.btnLogin.performClick();

        // A failed login shows the server's text inline, re-enables the button, hides the progress
        // bar and stores no token.
        Backend.await(() -> login.tvErrorMessage.getVisibility() == View.VISIBLE);
        assertEquals("邮箱或密码错误", login.tvErrorMessage.getText().toString());
        assertTrue(login.btnLogin.isEnabled());
        assertEquals(View.GONE, login.progressBar.getVisibility());
        assertNull(prefs().getString("token", null));

        login.etPassword.setText("secret1");
        login.btnLogin.performClick();
        awaitAlert("玩机风险提示");
        // A new attempt clears the earlier inline error.
        assertEquals(View.GONE, login.tvErrorMessage.getVisibility());
    }

    // ---- e-mail code login with the 60 s countdown

    @Test
    public void codeLoginSendsACodeCountsDownAndLogsIn() {
        backend.server.addUser("code@example.com", "secret1", true);
        // Marking the group prompt as shown lets the successful login go straight to MainActivity
        // with no group dialog in between.
        prefs().edit().putBoolean("feedback_group_prompt_shown", true).commit();
        LoginActivity login = launch();
        // Tab 1 is the code-login tab, which shows layoutCode.
        login.tabLayout.getTabAt(1).select();
        assertEquals(View.VISIBLE, login.layoutCode.getVisibility());
        login.etEmail.setText("code@example.com");
        login.btnSendCode.performClick();

        Backend.await(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // The send button stays disabled while the countdown runs.
        assertFalse(login.btnSendCode.isEnabled());
        // After one simulated second the label shows the remaining seconds, ending in "s".
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(login.btnSendCode.getText().toString().endsWith("s"));
        // Another 60 seconds (61 in all) outlasts the 60 s countdown, so the button is enabled
        // again with its first label.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertTrue(login.btnSendCode.isEnabled());
        assertEquals("获取验证码", login.btnSendCode.getText().toString());

        login.etCode.setText(backend.server.lastCode("code@example.com"));
        login.btnLogin.performClick();
        click(awaitAlert("玩机风险提示"), DialogInterface.BUTTON_POSITIVE);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertStarted(login, MainActivity.class);
    }

    // ---- register with the code from the stand-in

    @Test
    public void registerWithTheMailedCodeCreatesTheAccountAndLogsIn() {
        LoginActivity login = launch();
        login.tvRegister.performClick();
        // The register page appears through a transition, so the looper is idled before the check.
        idle();
        assertEquals(View.VISIBLE, login.registerPage.getVisibility());
        login.etRegUsername.setText("newbie");
        login.etRegEmail.setText("new@example.com");
        login.btnRegSendCode.performClick();
        Backend.await(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        login.etRegCode.setText(backend.server.lastCode("new@example.com"));
        login.etRegPassword.setText("secret1");
        login.etRegConfirmPassword.setText("secret1");
        login.btnSubmitRegister.performClick();

        click(awaitAlert("玩机风险提示"), DialogInterface.BUTTON_POSITIVE);
        // Registration stores the new account in user_info and a token, then the group dialog
        // follows because the prompt flag is unset.
        assertTrue(prefs().getString("user_info", "").contains("new@example.com"));
        assertTrue(prefs().getString("token", "").length() > 0);
        awaitGroups();
    }

    // ---- reset a forgotten password, then log in with the new one

    @Test
    public void forgottenPasswordIsResetWithTheMailedCode() {
        backend.server.addUser("lost@example.com", "oldpass", true);
        LoginActivity login = launch();
        login.tvForgotPassword.performClick();
        idle();
        login.etFpEmail.setText("lost@example.com");
        login.btnFpSendCode.performClick();
        Backend.await(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // The forgot-password send button is disabled after sending, like the one on the login
        // form.
        assertFalse(login.btnFpSendCode.isEnabled());
        login.etFpCode.setText(backend.server.lastCode("lost@example.com"));
        login.etFpNewPassword.setText("newpass1");
        login.etFpConfirmNewPassword.setText("newpass1");
        login.btnSubmitForgotPassword.performClick();

        Backend.await(() -> "密码重置成功，请登录".equals(ShadowToast.getTextOfLatestToast()));
        // After the success toast, idling lets the screen switch back to the login page.
        idle();
        assertEquals(View.VISIBLE, login.loginPage.getVisibility());
        login.etEmail.setText("lost@example.com");
        login.etPassword.setText("newpass1");
        login.btnLogin.performClick();
        // Reaching the risk notice shows that the server accepted the new password.
        awaitAlert("玩机风险提示");
    }

    // ---- show/hide password on the five fields

    @Test
    public void eyeButtonsShowAndHideEachPassword() {
        LoginActivity login = launch();
        // The two arrays are parallel: eyes[i] toggles fields[i].
        TextInputEditText[] fields = {login.etPassword, login.etRegPassword, login.etRegConfirmPassword,
                login.etFpNewPassword, login.etFpConfirmNewPassword};
        ImageButton[] eyes = {login.btnTogglePassword, login.btnToggleRegisterPassword, login.btnToggleConfirmPassword,
                login.btnToggleNewPassword, login.btnToggleConfirmNewPassword};
        for (int i = 0; i < 5; i++) {
            fields[i].setText("secret1");
            // The caret is set to 3 so the test can check that switching the input type keeps the
            // selection.
            fields[i].setSelection(3);
            eyes[i].performClick();
            // The first click reveals the text; the second click masks it again.
            assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, fields[i].getInputType());
            eyes[i].performClick();
            assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, fields[i].getInputType());
            assertEquals(3, fields[i].getSelectionStart());
        }
    }

    // ---- join the feedback group from the login screen

    @Test
    public void feedbackGroupLinkOpensTheChosenGroupsJoinUrl() {
        LoginActivity login = launch();
        login.tvFeedbackGroup.performClick();

        Dialog groups = awaitGroups();
        String first = groupRow(groups, 0).getText().toString();
        // A row's text holds the group name, a newline, the group number and a status; the first
        // group is full.
        assertTrue(first, first.contains("官方一群\n群号 123456789") && first.contains("已满"));
        assertTrue(groupRow(groups, 1).getText().toString().contains("可加入"));
        // Clicking a joinable row starts an ACTION_VIEW intent for that group's join URL and
        // closes the dialog.
        groupRow(groups, 1).performClick();
        idle();
        Intent join = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, join.getAction());
        assertEquals("https://qm.qq.example/join/2", join.getDataString());
        assertFalse(groups.isShowing());
        // getNextStartedActivity pops intents, so null here means the join intent was the only one
        // started.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    // ---- hidden skip-login: four taps on the terms, then the brand icon

    @Test
    public void fourTapsOnTheTermsThenTheBrandIconSkipLogin() {
        LoginActivity login = launch();
        login.ivWelcomeBrandIcon.performClick();
        // Before the hidden entry is unlocked, the brand icon starts nothing.
        assertNull(shadowOf(login).getNextStartedActivity());
        // Four taps on the welcome terms text unlock the entry and show a toast.
        for (int i = 0; i < 4; i++) login.tvWelcomeLogin.performClick();
        assertEquals("临时跳过入口已开启", ShadowToast.getTextOfLatestToast());

        login.ivWelcomeBrandIcon.performClick();
        Intent next = assertStarted(login, MainActivity.class);
        // The extra tells MainActivity to skip the login check once.
        assertTrue(next.getBooleanExtra("com.ixmelia.assistant.EXTRA_SKIP_LOGIN_ONCE", false));
    }

    // ---- log out from the profile, back to the login screen

    @Test
    public void logoutFromTheProfileClearsTheSessionAndOpensLogin() {
        backend.logIn("out@example.com");
        // background_url is seeded so the test can show that logout removes it along with token
        // and user_info.
        prefs().edit().putString("background_url", "/uploads/bg.png").commit();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.customNavProfile).performClick();
        // The profile fragment, tagged "f5", appears after the nav click; its view must exist too,
        // since logoutButton lives in it.
        Backend.await(() -> home.getSupportFragmentManager().findFragmentByTag("f5") != null
                && home.getSupportFragmentManager().findFragmentByTag("f5").getView() != null);
        ProfileFragment profile = (ProfileFragment) home.getSupportFragmentManager().findFragmentByTag("f5");
        profile.logoutButton.performClick();

        assertNull(prefs().getString("token", null));
        assertNull(prefs().getString("user_info", null));
        assertNull(prefs().getString("background_url", null));
        Intent next = assertStarted(home, LoginActivity.class);
        // The started intent is replayed to build the login screen, which must stay open and show
        // the welcome page.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertFalse(login.isFinishing());
        assertEquals(View.VISIBLE, login.welcomeContainer.getVisibility());
    }

    // ---- forced re-login: an invalid session goes back to the login screen, other failures keep it

    @Test
    public void invalidSessionReturnsToTheLoginScreen() {
        // The token is written by hand rather than through a login, and MainActivity is expected
        // to drop it and finish.
        prefs().edit().putString("token", "revoked").putString("user_info", "{}").commit();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();

        Backend.await(home::isFinishing);
        assertNull(prefs().getString("token", null));
        Intent next = assertStarted(home, LoginActivity.class);
        // The flags must be exactly NEW_TASK with CLEAR_TASK, so the login screen replaces the
        // whole task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertEquals(View.VISIBLE, login.welcomeContainer.getVisibility());
    }

    @Test
    public void unreachableBackendKeepsTheSession() {
        backend.logIn("keep@example.com");
        // With the server stopped, the session check fails for network reasons, and the app keeps
        // the token and stays on home.
        backend.server.stop();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();

        Backend.await(() -> ShadowToast.showedToast("网络不稳定，已保留登录状态"));
        assertFalse(home.isFinishing());
        assertTrue(prefs().getString("token", "").length() > 0);
    }

    // ---- the mistakes the forms check for

    @Test
    public void formMistakesAreToldBeforeAnyRequest() {
        LoginActivity login = launch();
        // Each click shows the next check in order: empty e-mail, bad format, empty password.
        login.btnLogin.performClick();
        assertEquals("请输入邮箱", ShadowToast.getTextOfLatestToast());
        login.etEmail.setText("not-an-email");
        login.btnLogin.performClick();
        assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());
        login.etEmail.setText("a@example.com");
        login.btnLogin.performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

        login.etRegUsername.setText("u");
        login.etRegEmail.setText("a@example.com");
        login.etRegCode.setText("123456");
        // Both passwords have 5 characters, so the length check fails before the match check is
        // reached.
        login.etRegPassword.setText("12345");
        login.etRegConfirmPassword.setText("12345");
        login.btnSubmitRegister.performClick();
        assertEquals("密码至少6位字符", ShadowToast.getTextOfLatestToast());
        // Now both have 6 characters but differ, so only the mismatch message remains.
        login.etRegConfirmPassword.setText("123456");
        login.etRegPassword.setText("654321");
        login.btnSubmitRegister.performClick();
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        assertTrue(login.btnLogin.isEnabled() && login.btnSubmitRegister.isEnabled());
        // No code exists on the server for the address, showing the failed checks sent no request.
        assertNull(backend.server.lastCode("a@example.com"));
    }

    // ---- helpers

    private static LoginActivity launch() {
        // The launcher query is limited to the app's own package, and its first match must be
        // LoginActivity.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        String name = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0)
                .get(0).activityInfo.name;
        assertEquals(LoginActivity.class.getName(), name);
        // The same launcher intent, now with an explicit class, is given to the activity, so it
        // starts as from the launcher.
        return Robolectric.buildActivity(LoginActivity.class, launch.setClassName(RuntimeEnvironment.getApplication(), name))
                .setup().get();
    }

    private static AlertDialog awaitAlert(String title) {
        Backend.await(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // String.valueOf turns a missing title into "null", so the comparison never throws.
            return dialog != null && dialog.isShowing() && title.equals(String.valueOf(shadowOf(dialog).getTitle()));
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The feedback-group dialog; its rows stand between the message and the button. */
    private static Dialog awaitGroups() {
        // Works like awaitAlert for the custom dialog, matched by the text of tvDialogTitle.
        Backend.await(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The latest dialog may lack the title view, so null is checked before reading it.
            TextView title = dialog == null ? null : dialog.findViewById(R.id.tvDialogTitle);
            return title != null && dialog.isShowing() && "请添加反馈群".equals(title.getText().toString());
        });
        return ShadowDialog.getLatestDialog();
    }

    private static TextView groupRow(Dialog groups, int index) {
        // The rows are siblings placed after tvDialogMessage in its parent; if the message is
        // child 1, row 0 is child 2 and row 1 is child 3.
        android.view.ViewGroup panel = (android.view.ViewGroup) groups.findViewById(R.id.tvDialogMessage).getParent();
        return (TextView) panel.getChildAt(panel.indexOfChild(groups.findViewById(R.id.tvDialogMessage)) + 1 + index);
    }

    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Idling runs the work the button click posted, such as dismissing the dialog or starting
        // the next step.
        idle();
    }

    private static void assertPolicyDialog(String title, String text) {
        // It reads the latest dialog, so it must be called right after the click that opened the
        // policy dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(title, ((TextView) dialog.findViewById(R.id.tvDialogTitle)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(R.id.tvDialogContent)).getText().toString().contains(text));
        ((Button) dialog.findViewById(R.id.btnPrimary)).performClick();
        idle();
        assertFalse(dialog.isShowing());
    }

    private static Intent assertStarted(android.app.Activity from, Class<?> type) {
        // Pops the next started intent; calling it again returns the one after.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    private static void idle() {
        // Advances the simulated clock by one second and runs the main-thread tasks that fall due.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private static SharedPreferences prefs() {
        // The file name must match the one the app writes its session to.
        return RuntimeEnvironment.getApplication().getSharedPreferences("watch_assistant_prefs", Context.MODE_PRIVATE);
    }
}
