package com.calmelin.sidraworkers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.calmelin.sidraworkers.dialogs.FinishServiceDialog;
import com.calmelin.sidraworkers.views.dialogs.MapDialog;
import com.calmelin.sidraworkers.views.home_page.orders.CancelOrder;
import com.calmelin.sidraworkers.views.home_page.orders.OrderDetails;
import com.calmelin.sidraworkers.views.home_page.orders.OrdersActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class OrdersTest extends AppHost {

    /**
     * type goes in as the "type" extra; the wait ends when orders_spin is GONE, which also happens
     * on a failed load.
     */
    private OrdersActivity orders(String userId, String type) throws Exception {
        signIn(userId);
        OrdersActivity activity = launch(OrdersActivity.class, "type", type);
        waitFor(() -> activity.findViewById(R.id.orders_spin).getVisibility() == View.GONE);
        return activity;
    }

    private static RecyclerView list(OrdersActivity activity) {
        return activity.findViewById(R.id.orders_rec);
    }

    /**
     * Presses the positive button of the newest AlertDialog, the confirm shown before an action is
     * sent.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void listsShowOpenOrdersOfMyCategoriesAndMyOwnPagedFromZero() throws Exception {
        OrdersActivity all = orders("1", "all");
        RecyclerView list = list(all);
        // The first page holds 5 rows; binding the last row fetches the second page, bringing the
        // total to 7.
        assertEquals(5, list.getAdapter().getItemCount());
        boundTwiceWhilePageLoads(list, 7);
        List<String> addresses = new ArrayList<>();
        for (int i = 0; i < 7; i++) addresses.add(text(row(list, i), R.id.orders_item_address));
        assertEquals("تهران، ونک", addresses.get(0));
        // That address belongs to an order the "all" list must leave out.
        assertTrue(!addresses.contains("تهران، ستارخان"));
        // Rows in the "all" list hide the location button.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.orders_item_show_location).getVisibility());

        RecyclerView accepted = list(orders("1", "accepted"));
        assertEquals(2, accepted.getAdapter().getItemCount());
        assertEquals("تهران، میدان انقلاب", text(row(accepted, 0), R.id.orders_item_address));
    }

    @Test
    public void acceptGivesOrderToMasterUnlessAnotherHasIt() throws Exception {
        RecyclerView list = list(orders("1", "all"));
        View first = row(list, 0);
        // A row not yet taken offers accept and hides cancel.
        assertEquals("جاری", text(first, R.id.orders_item_status));
        assertEquals("قبول", text(first, R.id.orders_btn_finish));
        assertEquals(View.GONE, first.findViewById(R.id.orders_btn_cancel).getVisibility());
        first.findViewById(R.id.orders_btn_finish).performClick();
        confirm();
        waitFor(() -> "پایان کار".equals(text(row(list, 0), R.id.orders_btn_finish)));
        assertEquals("1", record("orders", "101").getString("master"));
        assertEquals("1", record("orders", "101").getString("status"));
        // Once accepted, the row offers finish and shows cancel.
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.orders_btn_cancel).getVisibility());

        record("orders", "102").put("master", "2").put("status", "1");
        row(list, 1).findViewById(R.id.orders_btn_finish).performClick();
        confirm();
        waitForToast("این سرویس توسط کارفرمای دیگری رزرو شده است");
        assertEquals("2", record("orders", "102").getString("master"));
        // A refused accept leaves the record and the row's button as they were.
        assertEquals("قبول", text(row(list, 1), R.id.orders_btn_finish));

        // Order 103's row is scrolled away and its view shows order 105 before the stand-in answers.
        synchronized (stub) {
            scrolledTo(list, 2).findViewById(R.id.orders_btn_finish).performClick();
            confirm();
            // Scrolling two rows on in a one-row list with no view cache recycles the clicked view
            // for order 105.
            scrolledTo(list, 3);
            scrolledTo(list, 4);
        }
        // Success toast, then a finish button on order 103's row while order 105's row still
        // offers accept: the answer updates the order it was sent for, not the view that sent it.
        waitForToast("ثبت سرویس برای شما با موفقیت انجام شد");
        waitFor(() -> "پایان کار".equals(text(row(list, 2), R.id.orders_btn_finish)));
        assertEquals("قبول", text(row(list, 4), R.id.orders_btn_finish));
    }

    private FinishServiceDialog finishDialog(OrdersActivity activity) {
        row(list(activity), 0).findViewById(R.id.orders_btn_finish).performClick();
        idle();
        // The finish dialog is found by its fragment tag "finishDialog", after idle lets the
        // transaction commit.
        return (FinishServiceDialog) activity.getSupportFragmentManager().findFragmentByTag("finishDialog");
    }

    /**
     * Types the price and presses submit in one step, leaving the dialog open for another try when
     * the submit is refused or fails.
     */
    private static void submitPrice(FinishServiceDialog dialog, String price) {
        ((EditText) dialog.getDialog().findViewById(R.id.dialog_finish_text_price)).setText(price);
        dialog.getDialog().findViewById(R.id.dialog_finish_btn_submit).performClick();
        idle();
    }

    @Test
    public void finishStoresPriceAndReloadsList() throws Exception {
        OrdersActivity activity = orders("1", "accepted");
        RecyclerView.Adapter before = list(activity).getAdapter();
        FinishServiceDialog dialog = finishDialog(activity);
        submitPrice(dialog, "");
        // An empty price is rejected on the device: the toast shows and status stays "1".
        assertEquals("قیمت را نمیتوانید خالی بگذارید", ShadowToast.getTextOfLatestToast());
        assertEquals("1", record("orders", "201").getString("status"));

        submitPrice(dialog, "180000");
        waitForToast("قیمت وارد شده توسط شما با موفقیت ثبت شد");
        // Status "4" and the typed price are stored; a new adapter shows the list was reloaded,
        // and the dialog is closed.
        assertEquals("4", record("orders", "201").getString("status"));
        assertEquals("180000", record("orders", "201").getString("price"));
        assertNotEquals(before, list(activity).getAdapter());
        assertTrue(dialog.getDialog() == null || !dialog.getDialog().isShowing());
    }

    @Test
    public void priceOfZeroKeepsThePriceEnteredBefore() throws Exception {
        OrdersActivity activity = orders("1", "accepted");
        FinishServiceDialog dialog = finishDialog(activity);
        serverDown();
        submitPrice(dialog, "120000");
        waitForToast("خطای برقراری ارتباط با سرور");
        serverUp();
        submitPrice(dialog, "0");
        waitFor(() -> "4".equals(record("orders", "201").optString("status")));
        // Submitting "0" still finishes the order, and the stored price is the 120000 typed
        // before, not zero.
        assertEquals("120000", record("orders", "201").getString("price"));
    }

    @Test
    public void cancelNeedsDescriptionAndReasonThenCancels() throws Exception {
        OrdersActivity activity = orders("1", "accepted");
        row(list(activity), 0).findViewById(R.id.orders_btn_cancel).performClick();
        // Under Robolectric the cancel click only records the intent, so CancelOrder is launched
        // by hand with the same sid.
        Intent intent = started(activity);
        assertEquals("201", intent.getStringExtra("sid"));
        CancelOrder cancel = launch(CancelOrder.class, "sid", "201");
        // cancel_holder turns visible once the reasons have loaded.
        waitFor(() -> cancel.findViewById(R.id.cancel_holder).getVisibility() == View.VISIBLE);
        RadioButton second = cancel.findViewById(R.id.cancel_radio2);
        assertEquals("آدرس اشتباه است", second.getText().toString());

        click(cancel, R.id.cancel_order_btn);
        // Checks run in order, description first and then a chosen reason, and neither failure
        // changes the record.
        assertEquals("متن توضیحات را نمیتوانید حالی بگذارید", ShadowToast.getTextOfLatestToast());
        ((EditText) cancel.findViewById(R.id.cancel_order_text)).setText("پلاک پیدا نشد");
        click(cancel, R.id.cancel_order_btn);
        assertEquals("لطفا حداقل یکی از گزینه های موجود را انتخاب کنید", ShadowToast.getTextOfLatestToast());
        assertEquals("1", record("orders", "201").getString("status"));

        second.setChecked(true);
        click(cancel, R.id.cancel_order_btn);
        waitFor(cancel::isFinishing);
        // A successful cancel sets status "3" and stores the chosen reason's label and the
        // description, then the activity finishes.
        assertEquals("3", record("orders", "201").getString("status"));
        assertEquals("آدرس اشتباه است", record("orders", "201").getString("cancel_title"));
        assertEquals("پلاک پیدا نشد", record("orders", "201").getString("cancel_description"));
    }

    @Test
    public void detailsListEachQuestionWithItsAnswers() throws Exception {
        OrdersActivity activity = orders("1", "accepted");
        row(list(activity), 0).findViewById(R.id.orders_show_details).performClick();
        Intent intent = started(activity);
        // OrderDetails gets the order id through the "id" extra taken from the recorded intent.
        OrderDetails details = launch(OrderDetails.class, "id", intent.getStringExtra("id"));
        RecyclerView list = details.findViewById(R.id.order_details_rec);
        waitFor(() -> list.getAdapter() != null);
        // One row per question; the second question's answers show as a ListView of 2 entries.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("نوع خرابی", text(row(list, 0), R.id.rec_order_detail_item_questions));
        View second = row(list, 1);
        assertEquals("محل خرابی", text(second, R.id.rec_order_detail_item_questions));
        ListView answers = second.findViewById(R.id.rec_order_detail_item_answers);
        assertEquals(2, answers.getAdapter().getCount());
        assertEquals("حمام", answers.getAdapter().getItem(1));
    }

    @Test
    public void callOpensDialerOnCustomersPhone() throws Exception {
        OrdersActivity activity = orders("1", "accepted");
        row(list(activity), 0).findViewById(R.id.orders_item_user_call).performClick();
        Intent intent = started(activity);
        assertEquals(Intent.ACTION_DIAL, intent.getAction());
        // ACTION_DIAL opens the dialer with the number filled in, without placing the call.
        assertEquals("tel:09120000201", intent.getDataString());
    }

    @Test
    public void locationOpensMapDialogOnOrdersCoordinates() throws Exception {
        OrdersActivity activity = orders("1", "accepted");
        row(list(activity), 0).findViewById(R.id.orders_item_show_location).performClick();
        idle();
        // The map dialog is looked up by the fragment tag "tag".
        DialogFragment map = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("tag");
        assertTrue(map instanceof MapDialog);
        assertTrue(map.getDialog().isShowing());
        assertTrue(map.getDialog().findViewById(R.id.dialog_map_view) != null);
    }

    @Test
    public void statusesGetTheirLabelsAndButtons() throws Exception {
        record("orders", "202").put("status", "6");
        RecyclerView list = list(orders("1", "accepted"));
        View accepted = row(list, 0);
        assertEquals("پذیرفته شده", text(accepted, R.id.orders_item_status));
        assertEquals("پایان کار", text(accepted, R.id.orders_btn_finish));
        // Stars read as the score out of 5.
        assertEquals("4 از 5", text(accepted, R.id.orders_item_stars));
        View done = row(list, 1);
        assertEquals("ثبت نظر", text(done, R.id.orders_item_status));
        // That status hides the whole button holder, and the pay type shows its label.
        assertEquals(View.GONE, done.findViewById(R.id.orders_buttons_holder).getVisibility());
        assertEquals("کیف پول", text(done, R.id.orders_item_pay_type));
    }

    @Test
    public void failedFirstPageShowsProblemPanelAndEmptyListTheEmptyPanel() throws Exception {
        serverDown();
        OrdersActivity failed = orders("1", "all");
        assertEquals(View.VISIBLE, failed.findViewById(R.id.orders_problem_holder).getVisibility());
        // After serverUp, reload fetches the first page again and the problem panel hides.
        serverUp();
        click(failed, R.id.orders_btn_reload);
        waitFor(() -> list(failed).getAdapter().getItemCount() == 5);
        assertEquals(View.GONE, failed.findViewById(R.id.orders_problem_holder).getVisibility());

        OrdersActivity empty = orders("2", "accepted");
        // User 2 has no accepted orders, which shows the empty panel.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.orders_empty_holder).getVisibility());
    }
}
