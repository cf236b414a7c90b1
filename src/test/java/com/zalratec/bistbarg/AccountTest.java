/*
 * Robolectric tests that drive the account screens through Device against the backend started by
 * AppTest. Each test checks which screen opens next, which toast shows, what the backend recorded
 * (users, mailed codes, subscriptions) and what the app saved in its settings table. signInScreen
 * launches the app to sign-in, and signUp goes from there to the sign-up form and submits it.
 */
package com.zalratec.bistbarg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.zalratec.bistbarg.database.NewsDatabase;
import com.zalratec.bistbarg.model.Setting;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Sign-in, sign-up, verify, forgot and change password, guest and categories, each from its screen. */
public class AccountTest extends AppTest {

    /**
     * An address the backend knows only if a test adds it; the tests use it for new and unverified
     * accounts.
     */
    static final String NEW_EMAIL = "reza@example.com";

    /** A value of the app's settings table, or null. */
    static String setting(int id) {
        // The tests read id 1 as the saved email, 2 as the password, 3 as the signed-in flag ("1",
        // or "0" for a guest), 4 as the guest mark and 5 as the subscribed category ids written as
        // JSON array text.
        Setting setting = new NewsDatabase(Device.app()).getSettingById(id);
        return setting == null ? null : setting.getValue();
    }

    static void awaitToast(int resId) {
        Device.await(() -> Device.text(resId).equals(Device.toast()));
    }

    static void fill(Activity screen, int emailId, String email, int passwordId, String password, int buttonId) {
        Device.type(screen, emailId, email);
        Device.type(screen, passwordId, password);
        Device.click(screen, buttonId);
    }

    /**
     * On a fresh install the launch goes through the splash, and the next screen it starts is
     * sign-in.
     */
    static Activity signInScreen() {
        Device.launch();
        return Device.next();
    }

    /** From the sign-in screen to the verify screen through sign-up. */
    static Activity signUp(String email) {
        Device.click(signInScreen(), R.id.tvSignInSignup);
        Activity signUp = Device.next();
        fill(signUp, R.id.etSignUpEmail, email, R.id.etSignUpPassword, PASSWORD, R.id.btnSignUp);
        return signUp;
    }

    @Test
    public void signInTakesTheServersSubscriptionsToTheMainScreen() {
        // Signs in once so the backend holds the user with a sporty subscription, then deletes the
        // app's database so the next sign-in starts with no local settings.
        signedIn(Device.text(R.string.sporty));
        Device.app().deleteDatabase("20barg"); // the same user on a fresh install

        // A user who already has subscriptions goes straight to the main screen, and the server's
        // list is saved as "[2]", sporty being category 2.
        assertTrue(signIn(EMAIL, PASSWORD) instanceof StoryActivity);
        assertEquals("[2]", setting(5));
        assertEquals("1", setting(3));
        assertEquals(EMAIL, setting(1));
        assertEquals(PASSWORD, setting(2));
    }

    @Test
    public void signInRefusals() {
        backend.addUser(EMAIL, PASSWORD, true, NAME);
        backend.addUser(NEW_EMAIL, PASSWORD, false, null);
        Activity signIn = signInScreen();

        Device.click(signIn, R.id.btnSignIn); // nothing typed, no field in focus
        awaitToast(R.string.email_passwrod_not_valid);
        // "sara@example" has no top-level domain and gets the same toast as empty fields.
        fill(signIn, R.id.etSignInEmail, "sara@example", R.id.etSignInPassword, PASSWORD, R.id.btnSignIn);
        awaitToast(R.string.email_passwrod_not_valid);
        fill(signIn, R.id.etSignInEmail, EMAIL, R.id.etSignInPassword, "wrong1", R.id.btnSignIn);
        awaitToast(R.string.wrong_email_passwrod);
        // A wrong password leaves the signed-in flag unset.
        assertNull(setting(3));

        // An unverified user is sent to verify, with the email saved but the signed-in flag still
        // unset.
        fill(signIn, R.id.etSignInEmail, NEW_EMAIL, R.id.etSignInPassword, PASSWORD, R.id.btnSignIn);
        assertTrue(Device.next() instanceof VerifyActivity);
        assertEquals(NEW_EMAIL, setting(1));
        assertNull(setting(3));
    }

    @Test
    public void signUpMailsACodeAndOpensVerify() {
        signUp(NEW_EMAIL);

        assertTrue(Device.next() instanceof VerifyActivity);
        assertEquals("verify", backend.outbox().get(0).kind());
        // The mailed verification code has five characters.
        assertEquals(5, backend.lastCode(NEW_EMAIL).length());
        assertEquals(NEW_EMAIL, setting(1));
        assertEquals(PASSWORD, setting(2));
    }

    @Test
    public void signUpThatFailsAfterTheUserLeftShowsTheError() {
        // With the backend down, sign-up fails; the user leaves before the failure arrives, and
        // the error toast must still show with no further screen started.
        backend.stop();
        Device.click(signInScreen(), R.id.tvSignInSignup);
        Activity signUp = Device.next();
        ShadowToast.reset();
        fill(signUp, R.id.etSignUpEmail, NEW_EMAIL, R.id.etSignUpPassword, PASSWORD, R.id.btnSignUp);
        Device.leave(signUp);

        awaitToast(R.string.error_communicating);
        assertNull(Device.started());
    }

    @Test
    public void signUpWithAKnownEmailIsRefused() {
        backend.addUser(EMAIL, PASSWORD, true, NAME);

        signUp(EMAIL);

        awaitToast(R.string.email_already_exist);
        // A refused sign-up mails nothing.
        assertTrue(backend.outbox().isEmpty());
    }

    @Test
    public void verifiedCodeOpensCategoriesAndTheNewUserSubscribes() {
        signUp(NEW_EMAIL);
        Activity verify = Device.next();

        // A five-character code that differs from the mailed one, whatever that code is, so the
        // server must reject it.
        Device.type(verify, R.id.etVerifyCode, "00000".equals(backend.lastCode(NEW_EMAIL)) ? "11111" : "00000");
        Device.click(verify, R.id.btnVerify);
        awaitToast(R.string.wrong_verify_code);
        Device.type(verify, R.id.etVerifyCode, backend.lastCode(NEW_EMAIL));
        Device.click(verify, R.id.btnVerify);
        Device.leave(verify); // the answer comes after the user has left the screen

        // The categories screen still opens, and the user is both signed in and marked verified on
        // the server.
        Activity category = Device.next();
        assertTrue(category instanceof CategoryActivity);
        assertEquals("1", setting(3));
        assertTrue(backend.user(NEW_EMAIL).verified);
        // the new user's credentials, saved by sign-up, open the server's subscriptions
        Device.clickText(category, Device.text(R.string.economic));
        shadowOf(category).clickMenuItem(R.id.action_subscribe);
        assertTrue(Device.next() instanceof StoryActivity);
        // Economic is category 3 on the server.
        assertEquals(List.of(3), backend.subscriptions(NEW_EMAIL));
    }

    @Test
    public void forgottenPasswordIsChangedWithTheMailedCode() {
        backend.addUser(EMAIL, PASSWORD, true, NAME);
        Activity signIn = signInScreen();
        Device.click(signIn, R.id.tvSignInForgot);
        Activity forgot = Device.next();
        Device.type(forgot, R.id.etForgotEmail, EMAIL);
        Device.click(forgot, R.id.btnForgot);

        Activity change = Device.next();
        assertTrue(change instanceof ChangePasswordActivity);
        assertEquals("reset", backend.outbox().get(0).kind());
        // The reset code arrives by mail; once the change succeeds the screen finishes and the new
        // password is saved locally.
        Device.type(change, R.id.etChangePasswordVerify, backend.lastCode(EMAIL));
        Device.type(change, R.id.etChangePasswordNew, "newpass");
        Device.click(change, R.id.btnChangePassword);
        awaitToast(R.string.password_changed);
        assertTrue(change.isFinishing());
        assertEquals("newpass", setting(2));

        // The sign-in screen is still open; the new password now works and, with no subscriptions
        // yet, leads to categories.
        fill(signIn, R.id.etSignInEmail, EMAIL, R.id.etSignInPassword, "newpass", R.id.btnSignIn);
        assertTrue(Device.next() instanceof CategoryActivity);
    }

    @Test
    public void forgotAndChangePasswordRefusals() {
        backend.addUser(EMAIL, PASSWORD, true, NAME);
        Device.click(signInScreen(), R.id.tvSignInForgot);
        Activity forgot = Device.next();

        Device.type(forgot, R.id.etForgotEmail, NEW_EMAIL);
        Device.click(forgot, R.id.btnForgot);
        awaitToast(R.string.email_not_found);
        assertTrue(backend.outbox().isEmpty());

        Device.type(forgot, R.id.etForgotEmail, EMAIL);
        Device.click(forgot, R.id.btnForgot);
        Activity change = Device.next();
        // A three-character code gets wrong_forgot_code, and a five-character wrong one gets
        // try_again; neither finishes the screen or changes the server's password.
        Device.type(change, R.id.etChangePasswordVerify, "123");
        Device.type(change, R.id.etChangePasswordNew, "newpass");
        Device.click(change, R.id.btnChangePassword);
        awaitToast(R.string.wrong_forgot_code);
        String wrong = "00000".equals(backend.lastCode(EMAIL)) ? "11111" : "00000";
        Device.type(change, R.id.etChangePasswordVerify, wrong);
        Device.click(change, R.id.btnChangePassword);
        awaitToast(R.string.try_again);
        assertFalse(change.isFinishing());
        assertEquals(PASSWORD, backend.user(EMAIL).password);
    }

    @Test
    public void guestChoosesCategoriesAndStaysAGuest() {
        Device.click(signInScreen(), R.id.tvSignInGuest);
        Activity category = Device.next();
        assertTrue(category instanceof CategoryActivity);

        // Subscribing with no category chosen is refused.
        shadowOf(category).clickMenuItem(R.id.action_subscribe);
        awaitToast(R.string.pick_a_category);
        Device.clickText(category, Device.text(R.string.technology));
        shadowOf(category).clickMenuItem(R.id.action_subscribe);

        assertTrue(Device.next() instanceof StoryActivity);
        // A guest is saved as not signed in ("0") with guest mark "1" and technology as category
        // 5; a new launch then skips sign-in and opens the main screen.
        assertEquals("[5]", setting(5));
        assertEquals("0", setting(3));
        assertEquals("1", setting(4));
        Device.launch();
        assertTrue(Device.next() instanceof StoryActivity);
    }

    @Test
    public void signedInUserSubscribesOnTheServer() {
        backend.addUser(EMAIL, PASSWORD, true, NAME);
        Activity category = signIn(EMAIL, PASSWORD);
        assertTrue(category instanceof CategoryActivity);
        // A user with no subscriptions on the server gets "[]" saved and the categories screen.
        assertEquals("[]", setting(5));

        Device.clickText(category, Device.text(R.string.sporty));
        Device.clickText(category, Device.text(R.string.culture));
        shadowOf(category).clickMenuItem(R.id.action_subscribe);

        assertTrue(Device.next() instanceof StoryActivity);
        assertEquals(List.of(2, 8), backend.subscriptions(EMAIL));
        assertEquals("[2,8]", setting(5));
        // A signed-in user carries no guest mark.
        assertNull(setting(4));
    }

    @Test
    public void afterAFailOverSignInAndCategoriesUseTheStoredDomain() {
        backend.addUser(EMAIL, PASSWORD, true, NAME);
        signInScreen(); // the splash stores the domains
        backend.block("news-backend.example"); // and on the next launch takes the first active one
        backend.block("news-api.example");     // the default hosts of sign-in and categories
        backend.block("feed-api.example");

        // Sign-in and subscribing still reach the server through the domain the splash stored, and
        // sporty is recorded.
        Activity category = signIn(EMAIL, PASSWORD);
        assertTrue(category instanceof CategoryActivity);
        Device.clickText(category, Device.text(R.string.sporty));
        shadowOf(category).clickMenuItem(R.id.action_subscribe);

        assertTrue(Device.next() instanceof StoryActivity);
        assertEquals(List.of(2), backend.subscriptions(EMAIL));
    }

    @Test
    public void aServerThatDoesNotAnswerGivesErrorCommunicating() throws Exception {
        backend.addUser(EMAIL, PASSWORD, true, NAME);
        backend.stop();
        Activity signIn = signInScreen(); // the splash moves on without its domains
        // Clears the toasts shown so far, so awaitToast passes only on one raised by this sign-in.
        ShadowToast.reset();
        fill(signIn, R.id.etSignInEmail, EMAIL, R.id.etSignInPassword, PASSWORD, R.id.btnSignIn);
        awaitToast(R.string.error_communicating);
        // A request that got no answer leaves the signed-in flag unset.
        assertNull(setting(3));

        // The backend is brought back as in AppTest's setup, so the same button now signs in.
        backend.start();
        backend.useAsProxy();
        Device.click(signIn, R.id.btnSignIn);
        Activity category = Device.next();
        // Stopping it again makes subscribing fail: the error toast shows, the saved list stays
        // "[]" and no main screen starts.
        backend.stop();
        ShadowToast.reset();
        Device.clickText(category, Device.text(R.string.sporty));
        shadowOf(category).clickMenuItem(R.id.action_subscribe);
        awaitToast(R.string.error_communicating);
        assertEquals("[]", setting(5));
        assertNull(Device.started());
    }
}
