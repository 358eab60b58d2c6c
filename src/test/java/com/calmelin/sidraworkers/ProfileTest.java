/*
 * Tests the profile-editing activity for signed-in user "1". Each test starts through profile(),
 * then reads views by id, or reads views inside the dialog fragment tagged "tag" through dialog().
 * Each edit is checked twice: on the screen's text and on user 1's "masters" record read back with
 * record(). The last test stops the server before loading and starts it again before pressing
 * reload.
 */
package com.calmelin.sidraworkers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.calmelin.sidraworkers.views.home_page.EditProfileActivity;

import org.json.JSONObject;
import org.junit.Test;

public class ProfileTest extends AppHost {

    /**
     * Waiting only for the spinner to be GONE lets this helper return after a failed load as well
     * as a finished one, and the failed-load test relies on that.
     */
    private EditProfileActivity profile() throws Exception {
        signIn("1");
        EditProfileActivity activity = launch(EditProfileActivity.class);
        waitFor(() -> activity.findViewById(R.id.edit_profile_spin).getVisibility() == View.GONE);
        return activity;
    }

    private static View dialog(EditProfileActivity activity) {
        // A dialog has its own window, so its views are found from that window's decor view and
        // not from the activity's. The fragment is fetched again on each call.
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("tag")).getDialog().getWindow().getDecorView();
    }

    @Test
    public void profileShowsTextsAndPhotos() throws Exception {
        EditProfileActivity activity = profile();
        View root = activity.getWindow().getDecorView();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.edit_profile_holder).getVisibility());
        assertEquals("علی رضایی", text(root, R.id.edit_profile_full_name));
        assertEquals("09121234567", text(root, R.id.edit_profile_phonenumber));
        // User 1's record holds categories "1,2". They are shown as their titles joined with the
        // Arabic comma, the way BackendStub.categoryTitles builds them.
        assertEquals("لوله کشی، برق کاری", text(root, R.id.edit_profile_categories));
        assertEquals("IR120170000000112233445566", text(root, R.id.edit_profile_shaba_number));
        int[] photos = {R.id.edit_profile_img_user, R.id.edit_profile_img_melli_card, R.id.edit_profile_javaz1,
                R.id.edit_profile_javaz2, R.id.edit_profile_javaz3};
        // The five photos come from the img/ addresses in the profile answer and need not be
        // loaded when the spinner goes, so each one is awaited until it has a drawable.
        for (int id : photos) {
            ImageView image = activity.findViewById(id);
            waitFor(() -> image.getDrawable() != null);
        }
    }

    @Test
    public void editingAddressShowsItAndStoresAllFields() throws Exception {
        EditProfileActivity activity = profile();
        click(activity, R.id.edit_profile_edit_address);
        EditText field = dialog(activity).findViewById(R.id.dialog_edit_text);
        assertEquals("تهران، خیابان آزادی", field.getText().toString());
        field.setText("تهران، خیابان ولیعصر");
        dialog(activity).findViewById(R.id.dialog_edit_btn_submit).performClick();
        idle();
        assertEquals("تهران، خیابان ولیعصر", text(activity.getWindow().getDecorView(), R.id.edit_profile_address));
        // The untouched fields must keep their seed values, because BackendStub's update_master
        // overwrites only the keys the request carries.
        JSONObject master = record("masters", "1");
        waitFor(() -> master.optString("address").equals("تهران، خیابان ولیعصر"));
        assertEquals("ده سال سابقه لوله کشی و برق", master.getString("description"));
        assertEquals("6037991122334455", master.getString("card_number"));
        assertEquals("1,2", master.getString("category"));
    }

    @Test
    public void togglingCategoryAndSavingUpdatesCategories() throws Exception {
        EditProfileActivity activity = profile();
        click(activity, R.id.edit_profile_edit_categories);
        RecyclerView list = dialog(activity).findViewById(R.id.dialog_categories_rec);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(4, list.getAdapter().getItemCount());
        // Row 0 is category 1, which the record already holds, so its card starts with the blue
        // background.
        CardView first = (CardView) row(list, 0);
        assertEquals(Color.rgb(41, 182, 246), ((android.graphics.drawable.ColorDrawable) first.getBackground()).getColor());
        View third = row(list, 2);
        assertEquals("نقاشی ساختمان", text(third, R.id.rec_category_txt_cat));
        // Starting from "1,2", tapping row 2 (category 3) adds it and tapping row 1 (category 2)
        // removes it, which leaves "1,3", whose two titles appear after saving.
        third.findViewById(R.id.rec_category_txt_cat).performClick();
        row(list, 1).findViewById(R.id.rec_category_txt_cat).performClick();
        dialog(activity).findViewById(R.id.dialog_categories_btn_submit).performClick();
        idle();
        assertEquals("لوله کشی، نقاشی ساختمان", text(activity.getWindow().getDecorView(), R.id.edit_profile_categories));
        waitFor(() -> record("masters", "1").optString("category").equals("1,3"));
    }

    @Test
    public void failedLoadShowsProblemPanelAndReloadLoads() throws Exception {
        // The server is stopped before launch so the first load fails. profile() still returns,
        // because the spinner is hidden on failure too.
        serverDown();
        EditProfileActivity activity = profile();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.edit_profile_problem_holder).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.edit_profile_holder).getVisibility());
        serverUp();
        click(activity, R.id.edit_profile_btn_reload);
        waitFor(() -> activity.findViewById(R.id.edit_profile_holder).getVisibility() == View.VISIBLE);
        assertTrue(text(activity.getWindow().getDecorView(), R.id.edit_profile_full_name).length() > 0);
    }
}
