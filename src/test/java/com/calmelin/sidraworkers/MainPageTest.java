package com.calmelin.sidraworkers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.calmelin.sidraworkers.views.home_page.MainActivity;
import com.calmelin.sidraworkers.views.signinup.MainSigninup;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MainPageTest extends AppHost {

    private static boolean shown(MainActivity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * The progress view hides whether the load succeeded or failed, so callers must check which
     * panel shows.
     */
    private MainActivity mainPage(String userId) throws Exception {
        signIn(userId);
        MainActivity activity = launch(MainActivity.class);
        waitFor(() -> !shown(activity, R.id.main_progress));
        return activity;
    }

    @Test
    public void mainPageShowsWalletCodeAndName() throws Exception {
        MainActivity activity = mainPage("1");
        View root = activity.getWindow().getDecorView();
        assertEquals("250000 تومان", text(root, R.id.main_wallet_value));
        assertEquals("SID-1001", text(root, R.id.main_text_code));
        assertEquals("علی رضایی", text(root, R.id.main_txt_master_name));
        assertTrue(shown(activity, R.id.main_content));
        assertTrue(!shown(activity, R.id.main_wating_list_holder));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void masterWaitingForApprovalSeesWaitingPanel() throws Exception {
        MainActivity activity = mainPage("2");
        assertTrue(shown(activity, R.id.main_wating_list_holder));
        assertTrue(!shown(activity, R.id.main_content));
    }

    @Test
    public void copyPutsReferralCodeOnClipboard() throws Exception {
        MainActivity activity = mainPage("1");
        click(activity, R.id.main_copy_code);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("SID-1001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void signOutConfirmsForgetsUserAndReturnsToSignin() throws Exception {
        MainActivity activity = mainPage("1");
        click(activity, R.id.main_card_btn_exit);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Still "1" while the confirm dialog is open: nothing is forgotten until the positive
        // button is pressed.
        assertEquals("1", userId());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // "0nouser0" is the value MainSigninup treats as signed out.
        assertEquals("0nouser0", userId());
        assertEquals(MainSigninup.class.getName(), started(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void newerServerVersionPromptsForDownload() throws Exception {
        // Set before launch so the first load already sees the newer version.
        stub.data.put("version", "1.4");
        mainPage("1");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("نسخه جدید تری از برنامه در دسترس است", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void unreachableServerShowsProblemPanelAndReloadRecovers() throws Exception {
        serverDown();
        MainActivity activity = mainPage("1");
        assertTrue(shown(activity, R.id.problem_holder));
        // The wallet shows the error text in place of a value while the problem panel is up.
        assertEquals("خطا", text(activity.getWindow().getDecorView(), R.id.main_wallet_value));

        serverUp();
        click(activity, R.id.btn_reload);
        waitFor(() -> shown(activity, R.id.main_content));
        assertTrue(!shown(activity, R.id.problem_holder));
    }
}
