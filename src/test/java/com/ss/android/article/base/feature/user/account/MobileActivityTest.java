/*
 * Exercises MobileActivity's flows in Robolectric. start builds the activity with a flow_type
 * extra, and the tests use 1, 2, 3, 4 and 6 for registration, login, password reset, binding and
 * number change. Each test fills fields by id and clicks login_btn or next_btn. It then waits for
 * the activity to finish, a toast, a dialog, or the code page's code_input. The server keeps
 * accounts and code requests between steps, so each flow uses its own numbers. tearDown signs out
 * after every test, and one test also calls it midway to sign in again.
 */
package com.ss.android.article.base.feature.user.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.ss.android.article.base.R;
import com.ss.android.article.base.TestSupport;
import com.ss.android.article.base.app.ArticleAppData;
import com.ss.android.article.base.feature.app.schema.AdsAppActivity;
import com.ss.android.article.base.feature.main.ArticleMainActivity;
import com.ss.android.article.base.feature.user.social.EditProfileActivity;
import com.ss.android.sdk.account.AccountConstants;
import com.ss.android.sdk.activity.AccountActivity2;
import com.ss.android.sdk.app.AccountManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MobileActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.apiHost();
    }

    /** Signs out, so that later tests of the run see the stand-in's guest again. */
    @After
    public void tearDown() throws Exception {
        // The logout runs on its own thread and is joined, so the next test starts signed out.
        Thread logout = new Thread(AccountManager.getInstance()::logout);
        logout.start();
        logout.join();
    }

    /**
     * flow_type picks which page the activity opens and which request its buttons send.
     */
    private static MobileActivity start(int flowType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MobileActivity.class);
        intent.putExtra("flow_type", flowType);
        return Robolectric.buildActivity(MobileActivity.class, intent).setup().get();
    }

    /**
     * findViewById returns null if the id is not on the current page, and setText then throws
     * NullPointerException.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Flattens every text in the window, used to see that the code page names the mobile number.
     */
    private static String screen(Activity activity) {
        StringBuilder out = new StringBuilder();
        TestSupport.collectTexts(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    @Test
    public void logsInWithMobileAndPassword() throws Exception {
        MobileActivity activity = start(2);
        type(activity, R.id.mobile_input, "13800138000");
        type(activity, R.id.password_input, "secret1");
        activity.findViewById(R.id.login_btn).performClick();
        // Success shows as the activity finishing with RESULT_OK, the account signed in, and the
        // number stored as the last login mobile.
        assertTrue(TestSupport.waitFor(activity::isFinishing));
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
        assertTrue(AccountManager.getInstance().isLogin());
        assertEquals("13800138000", ArticleAppData.getInstance().getLastLoginMobile());
    }

    @Test
    public void refusesMalformedMobileAndPassword() throws Exception {
        MobileActivity activity = start(2);
        // A 7-digit number is refused locally with the length toast right after the click, so no
        // waitFor is needed and the activity stays open.
        type(activity, R.id.mobile_input, "1380013");
        type(activity, R.id.password_input, "secret1");
        activity.findViewById(R.id.login_btn).performClick();
        assertEquals(activity.getString(R.string.error_mobile_length), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // A well-formed number with a three-letter password passes the local checks, goes to the
        // server, and the server's refusal is awaited as a shown dialog.
        type(activity, R.id.mobile_input, "13800138001");
        type(activity, R.id.password_input, "abc");
        activity.findViewById(R.id.login_btn).performClick();
        // the server refuses it: its error shows in a dialog, and the user stays signed out
        assertTrue(TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()));
        assertFalse(activity.isFinishing());
        assertFalse(AccountManager.getInstance().isLogin());
    }

    @Test
    public void registersAndFindsPasswordThroughTheCodePage() throws Exception {
        MobileActivity register = start(1);
        type(register, R.id.mobile_input, "13900000001");
        // next_btn on the first page asks for a code; the code page that follows shows the number
        // and a code_input field.
        register.findViewById(R.id.next_btn).performClick();
        assertTrue(TestSupport.waitFor(() -> screen(register).contains("13900000001")
                && register.findViewById(R.id.code_input) != null));
        type(register, R.id.code_input, "1234");
        type(register, R.id.password_input, "secret1");
        register.findViewById(R.id.next_btn).performClick();
        // Completing registration opens EditProfileActivity for a result; peek waits without
        // consuming it, and get then takes and checks it.
        assertTrue(TestSupport.waitFor(() -> Shadows.shadowOf(register).peekNextStartedActivityForResult() != null));
        assertEquals(EditProfileActivity.class.getName(), Shadows.shadowOf(register)
                .getNextStartedActivityForResult().intent.getComponent().getClassName());

        MobileActivity find = start(3);
        type(find, R.id.mobile_input, "13900000002");
        find.findViewById(R.id.next_btn).performClick();
        assertTrue(TestSupport.waitFor(() -> find.findViewById(R.id.code_input) != null));
        type(find, R.id.code_input, "1234");
        type(find, R.id.password_input, "secret2");
        find.findViewById(R.id.next_btn).performClick();
        // In the reset flow success shows as the activity finishing with the
        // change_password_success toast.
        assertTrue(TestSupport.waitFor(find::isFinishing));
        assertEquals(find.getString(R.string.change_password_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bindsMobileToTheAccount() throws Exception {
        // Binding needs a signed-in account, so this test signs in before opening the bind flow.
        Thread login = new Thread(() -> {
            AccountManager.getInstance().logout();
            AccountManager.getInstance().authorize("weixin", 0);
        });
        login.start();
        login.join();
        MobileActivity bind = start(4);
        type(bind, R.id.mobile_input, "13900000003");
        bind.findViewById(R.id.next_btn).performClick();
        assertTrue(TestSupport.waitFor(() -> bind.findViewById(R.id.code_input) != null));
        type(bind, R.id.code_input, "1234");
        type(bind, R.id.password_input, "secret3");
        bind.findViewById(R.id.next_btn).performClick();
        assertTrue(TestSupport.waitFor(bind::isFinishing));
        // The account now holds the number and counts MOBILE among its bound sources.
        assertEquals("13900000003", AccountManager.getInstance().getMobile());
        assertTrue(AccountManager.getInstance().isBound(AccountConstants.Source.MOBILE));
    }

    /**
     * From the launcher, a user signed in with his mobile opens the account screen (as the app's
     * link does), changes his password (the page names his number) and signs in with it, then
     * changes his mobile.
     */
    @Test
    public void changesPasswordAndMobileFromTheAccountScreen() throws Exception {
        ArticleMainActivity main = Robolectric.buildActivity(ArticleMainActivity.class).setup().get();
        ((DrawerLayout) main.findViewById(R.id.feed_main_drawer)).openDrawer(GravityCompat.START, false);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.mobile_btn).performClick();
        // The login page that mobile_btn starts for a result is built from that intent and signed
        // in.
        signIn(Shadows.shadowOf(main).getNextStartedActivityForResult().intent, "13700000001", "secret1");
        // The sslocal login link goes to AdsAppActivity, which starts the next activity on the
        // application; that intent builds the account screen.
        Robolectric.buildActivity(AdsAppActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("sslocal://login?platform=mobile"))).setup();
        ActivityController<AccountActivity2> account = Robolectric.buildActivity(AccountActivity2.class,
                Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        // screen stays the account screen's decor view for the rest of the test and is searched
        // again after each change.
        View screen = account.get().getWindow().getDecorView();

        TestSupport.findText(screen, main.getString(R.string.change_password)).performClick();
        MobileActivity password = Robolectric.buildActivity(MobileActivity.class,
                Shadows.shadowOf(account.get()).getNextStartedActivity()).setup().get();
        StringBuilder texts = new StringBuilder();
        TestSupport.collectTexts(password.getWindow().getDecorView(), texts);
        assertTrue(texts.toString(), texts.toString().contains("13700000001")); // the code goes to his number
        type(password, R.id.code_input, "1234");
        type(password, R.id.password_input, "secret9");
        password.findViewById(R.id.next_btn).performClick();
        assertTrue(TestSupport.waitFor(password::isFinishing));
        // tearDown is called directly to sign out before signing in with the new password.
        tearDown(); // signed out, he signs in with the new password
        signIn(new Intent(RuntimeEnvironment.getApplication(), MobileActivity.class), "13700000001", "secret9");

        TestSupport.findText(screen, main.getString(R.string.change_mobile_num_title)).performClick();
        // The change-number page takes the new number twice, in mobile_input1 and mobile_input2.
        MobileActivity change = Robolectric.buildActivity(MobileActivity.class,
                Shadows.shadowOf(account.get()).getNextStartedActivity()).setup().get();
        type(change, R.id.mobile_input1, "13700000002");
        type(change, R.id.mobile_input2, "13700000002");
        change.findViewById(R.id.next_btn).performClick();
        assertTrue(TestSupport.waitFor(() -> change.findViewById(R.id.code_input) != null));
        type(change, R.id.code_input, "1234");
        change.findViewById(R.id.next_btn).performClick();
        assertTrue(TestSupport.waitFor(change::isFinishing));
        // The account screen goes through pause and resume before the bound label is checked.
        account.pause().resume();
        assertNotNull(TestSupport.findText(screen, main.getString(R.string.sdk_label_bound, "13700000002")));

        // the server keeps both: the new mobile signs in with the new password
        tearDown();
        signIn(new Intent(RuntimeEnvironment.getApplication(), MobileActivity.class), "13700000002", "secret9");
    }

    /** Signs in on the login page that the intent opens. */
    private static void signIn(Intent intent, String mobile, String password) throws Exception {
        // Fails unless the page finishes and the account is signed in afterwards.
        MobileActivity login = Robolectric.buildActivity(MobileActivity.class, intent).setup().get();
        type(login, R.id.mobile_input, mobile);
        type(login, R.id.password_input, password);
        login.findViewById(R.id.login_btn).performClick();
        assertTrue(TestSupport.waitFor(login::isFinishing));
        assertTrue(AccountManager.getInstance().isLogin());
    }

    @Test
    public void asksForTheServersCaptchaWhenCodesComeTooOften() throws Exception {
        // The first code request for a number goes straight to the code page; a second request for
        // the same number right after is answered with a captcha.
        MobileActivity first = start(1);
        type(first, R.id.mobile_input, "13900000005");
        first.findViewById(R.id.next_btn).performClick();
        assertTrue(TestSupport.waitFor(() -> first.findViewById(R.id.code_input) != null));

        MobileActivity again = start(1);
        type(again, R.id.mobile_input, "13900000005");
        again.findViewById(R.id.next_btn).performClick();
        answerCaptcha(again);

        // the change-number page sends the answer with its code request too
        signIn(new Intent(RuntimeEnvironment.getApplication(), MobileActivity.class), "13700000007", "secret1");
        // The first change request for the new number reaches the code page directly; the second,
        // for the same number, must bring the captcha.
        MobileActivity change = askCodeForNewNumber();
        assertTrue(TestSupport.waitFor(() -> change.findViewById(R.id.code_input) != null));
        answerCaptcha(askCodeForNewNumber());
    }

    private static MobileActivity askCodeForNewNumber() throws Exception {
        MobileActivity change = start(6);
        type(change, R.id.mobile_input1, "13700000008");
        type(change, R.id.mobile_input2, "13700000008");
        change.findViewById(R.id.next_btn).performClick();
        return change;
    }

    /** Answers the captcha that the server asks for; the code page follows. */
    private static void answerCaptcha(MobileActivity page) throws Exception {
        // The captcha dialog fragment is found by its "captcha" tag once the server has asked for
        // it; its image must have loaded as a bitmap before the answer is typed.
        assertTrue(TestSupport.waitFor(() -> page.getSupportFragmentManager().findFragmentByTag("captcha") != null));
        AccountInputHelper.CaptchaDialogFragment captcha = (AccountInputHelper.CaptchaDialogFragment)
                page.getSupportFragmentManager().findFragmentByTag("captcha");
        Dialog dialog = captcha.getDialog();
        ImageView image = dialog.findViewById(R.id.captcha);
        assertTrue(image.getDrawable() instanceof BitmapDrawable);
        ((EditText) dialog.findViewById(R.id.captcha_edit)).setText("ab12");
        ((com.ss.android.common.dialog.AlertDialogs) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        assertTrue(TestSupport.waitFor(() -> page.findViewById(R.id.code_input) != null));
    }
}
