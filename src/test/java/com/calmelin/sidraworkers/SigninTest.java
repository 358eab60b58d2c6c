/*
 * Tests the sign-in flow of MainSigninup. askCode fills the phone and the terms checkbox and taps
 * send, verify types a code and taps its button, and verifying() tells whether the frame has moved
 * on to VerifyFragment. Codes are read from stub.otps, where BackendStub keeps the last code sent
 * to each phone, so an empty map shows that no send_otp request got through.
 */
package com.calmelin.sidraworkers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.calmelin.sidraworkers.views.home_page.MainActivity;
import com.calmelin.sidraworkers.views.signinup.MainSigninup;
import com.calmelin.sidraworkers.views.signinup.SigninFragment;
import com.calmelin.sidraworkers.views.signinup.VerifyFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SigninTest extends AppHost {

    private MainSigninup askCode(String phone, boolean agree) {
        MainSigninup activity = launch(MainSigninup.class);
        ((EditText) activity.findViewById(R.id.signin_text_phonenumber)).setText(phone);
        ((CheckBox) activity.findViewById(R.id.signin_law_check)).setChecked(agree);
        click(activity, R.id.signin_btn_send);
        return activity;
    }

    private void verify(MainSigninup activity, String code) {
        ((EditText) activity.findViewById(R.id.verify_pin_view)).setText(code);
        click(activity, R.id.verify_btn_send);
    }

    private static boolean verifying(MainSigninup activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.signinup_frame) instanceof VerifyFragment;
    }

    @Test
    public void startShowsSigninFormOrMainPageForStoredUser() {
        MainSigninup start = launch(MainSigninup.class);
        assertTrue(start.getSupportFragmentManager().findFragmentById(R.id.signinup_frame) instanceof SigninFragment);
        assertNotNull(start.findViewById(R.id.signin_btn_send));

        signIn("1");
        MainSigninup again = launch(MainSigninup.class);
        // With a stored user, the start screen forwards to MainActivity and finishes itself
        // instead of showing the form.
        assertEquals(MainActivity.class.getName(), started(again).getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void askForCodeSendsOtpAndShowsVerify() throws Exception {
        MainSigninup activity = askCode("09121234567", true);
        waitFor(() -> verifying(activity));
        assertTrue(stub.otps.containsKey("09121234567"));
        assertTrue(text(activity.getWindow().getDecorView(), R.id.verify_txt_header).contains("09121234567"));
    }

    @Test
    public void verifyStoresUserAndOpensMainPage() throws Exception {
        MainSigninup activity = askCode("09121234567", true);
        waitFor(() -> verifying(activity));
        verify(activity, stub.otps.get("09121234567"));
        waitFor(activity::isFinishing);
        // User id "1" comes from BackendStub's verify_otp answer, which looks up the master whose
        // phone matches. The seed gives this phone to user 1.
        assertEquals("1", userId());
        assertEquals(MainActivity.class.getName(), started(activity).getComponent().getClassName());
    }

    @Test
    public void termsAndPrivacyOpenTheirPages() {
        MainSigninup signin = launch(MainSigninup.class);
        click(signin, R.id.signin_txt_law);
        Intent law = started(signin);
        assertEquals(Intent.ACTION_VIEW, law.getAction());
        // Both links open the backend's page/ paths, which BackendStub answers with a small HTML
        // page.
        assertEquals(stub.url() + "page/law", law.getDataString());
        click(signin, R.id.signin_txt_privacy);
        assertEquals(stub.url() + "page/privacy", started(signin).getDataString());

        signIn("1");
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.main_card_btn_law);
        assertEquals(stub.url() + "page/law", started(main).getDataString());
    }

    @Test
    public void signinChecksInOrderAndSendsNothingUntilValid() {
        // Each row holds the phone, the terms flag as text and the expected toast. The rows show
        // which check wins: an empty phone comes before the format check, a 10-digit or non-09
        // number is refused before the terms are looked at, and the terms are checked only once
        // the phone is valid.
        String[][] cases = {
                {"", "true", "شماره تلفن را نمیتوانید خالی بگذارید"},
                {"0912123456", "true", "شماره تلفن نامعتبر"},
                {"08121234567", "true", "شماره تلفن نامعتبر"},
                {"09121234567", "false", "لطفا ابتدا با شرایط و قوانین موافقت بفرمایید"}};
        for (String[] c : cases) {
            MainSigninup activity = askCode(c[0], Boolean.parseBoolean(c[1]));
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
            // The map stays empty in every case, so no code request reached the backend.
            assertTrue(stub.otps.isEmpty());
            assertTrue(!verifying(activity));
        }
    }

    @Test
    public void verifyRefusesEmptyAndWrongCodesAndUnknownPhones() throws Exception {
        // No master has this phone, so the code itself works but leads to no user.
        MainSigninup activity = askCode("09130000000", true);
        waitFor(() -> verifying(activity));
        verify(activity, "");
        assertEquals("لطفا کد ارسال شده را وارد کنید", ShadowToast.getTextOfLatestToast());

        String code = stub.otps.get("09130000000");
        // Picks a five-digit code that is sure to differ from the real one.
        verify(activity, code.equals("00000") ? "11111" : "00000");
        // The button being enabled again marks that the wrong-code answer has come back.
        // BackendStub keeps the stored code after a mismatch, so the right code still works
        // afterwards.
        waitFor(() -> activity.findViewById(R.id.verify_btn_send).isEnabled());
        assertTrue(stub.otps.containsKey("09130000000"));

        // BackendStub accepts this code and removes it, but answers user id "0" for the unknown
        // phone. The app must show the toast, keep the stored id "none" and start no activity.
        verify(activity, code);
        waitForToast("\u0627\u064a\u0646 \u0643\u0627\u0631\u0628\u0631 \u0648\u062c\u0648\u062f \u0646\u062f\u0627\u0631\u062f");
        assertEquals("none", userId());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
