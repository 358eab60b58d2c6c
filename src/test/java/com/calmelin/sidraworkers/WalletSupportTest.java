/*
 * Tests the wallet, transaction list and support screens for signed-in user 1 against
 * BackendStub's in-memory state: its checkouts list, the "transactions" and "tickets" arrays of
 * its data, and its pages of at most 5 rows. The list tests grow a table past one page so that a
 * second page has to be fetched. The support tests compare ticket counts before and after a send.
 */
package com.calmelin.sidraworkers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calmelin.sidraworkers.views.home_page.tickets.MyTickets;
import com.calmelin.sidraworkers.views.home_page.tickets.SupportActivity;
import com.calmelin.sidraworkers.views.wallet.ShowTransactions;
import com.calmelin.sidraworkers.views.wallet.WalletActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class WalletSupportTest extends AppHost {

    @Test
    public void walletShowsBalanceAndRecordsCheckout() throws Exception {
        signIn("1");
        WalletActivity wallet = launch(WalletActivity.class);
        // The balance arrives only after the page has loaded, so it is polled instead of being
        // read once.
        waitFor(() -> "250000".equals(text(wallet.getWindow().getDecorView(), R.id.wallet_txt_value)));
        click(wallet, R.id.wallet_btn_checkout);
        waitForToast("درخواست شما با موفقیت ثبت شد");
        // BackendStub adds one user id per checkout request, so "[1]" means exactly one request,
        // sent as user 1.
        assertEquals("[1]", stub.checkouts.toString());
        click(wallet, R.id.wallet_btn_show_transactions);
        assertEquals(ShowTransactions.class.getName(), started(wallet).getComponent().getClassName());
    }

    @Test
    public void transactionsShowIncomingGreenAndOthersRed() throws Exception {
        signIn("1");
        JSONArray rows = stub.data.getJSONArray("transactions");
        // Appends copies of the first two rows, alternating, four times. The test then expects 7
        // rows for user 1, which BackendStub splits into a page of 5 and a second page of 2: (7 +
        // 5 - 1) / 5 = 2 pages.
        for (int i = 0; i < 4; i++) rows.put(rows.getJSONObject(i % 2));
        ShowTransactions activity = launch(ShowTransactions.class);
        RecyclerView list = activity.findViewById(R.id.show_transactions_rec);
        waitFor(() -> list.getAdapter().getItemCount() == 5);
        boundTwiceWhilePageLoads(list, 7);
        View incoming = row(list, 0);
        assertEquals("200000", text(incoming, R.id.rec_transaction_txt_price));
        assertEquals("1405/09/20", text(incoming, R.id.rec_transaction_txt_date));
        assertEquals("13:30", text(incoming, R.id.rec_transaction_txt_time));
        assertEquals(Color.GREEN, ((TextView) incoming.findViewById(R.id.rec_transaction_txt_price)).getCurrentTextColor());
        View outgoing = row(list, 1);
        assertEquals(Color.RED, ((TextView) outgoing.findViewById(R.id.rec_transaction_txt_price)).getCurrentTextColor());
        assertEquals(Color.RED, ((TextView) outgoing.findViewById(R.id.rec_transaction_txt_price_label)).getCurrentTextColor());

        // Views are recycled between incoming and outgoing rows: each shows its own row's tint.
        for (int i = 0; i < 7; i++) {
            View view = scrolledTo(list, i);
            boolean green = ((TextView) view.findViewById(R.id.rec_transaction_txt_price)).getCurrentTextColor() == Color.GREEN;
            // The expected tint is taken from the same view's price colour, so the loop needs no
            // list of row types, only that the two colours agree.
            int tint = activity.getColor(green ? R.color.green : R.color.red);
            assertEquals(tint, view.findViewById(R.id.rec_transaction_image_holder).getBackgroundTintList().getDefaultColor());
        }
    }

    @Test
    public void supportSendsTicketsDialsSupportAndOpensMyTickets() throws Exception {
        signIn("1");
        SupportActivity support = launch(SupportActivity.class);
        int before = stub.data.getJSONArray("tickets").length();
        click(support, R.id.support_btn_send_ticket);
        // An empty description is refused with a toast before anything is sent, so the ticket
        // count stays as before.
        assertEquals("متن توضیحات را نمیتوانید خالی بگذارید", ShadowToast.getTextOfLatestToast());
        assertEquals(before, stub.data.getJSONArray("tickets").length());

        ((EditText) support.findViewById(R.id.support_text_description)).setText("درخواست تسویه زودتر");
        click(support, R.id.support_btn_send_ticket);
        waitForToast("درخواست شما با موفقیت ارسال شد");
        // BackendStub appends new tickets at the end, so the new ticket sits at the old length.
        assertEquals("درخواست تسویه زودتر", stub.data.getJSONArray("tickets").getJSONObject(before).getString("description"));

        // The call button waits for the setting answer, which carries the support number that is
        // dialled next.
        waitFor(() -> support.findViewById(R.id.support_btn_call).isEnabled());
        click(support, R.id.support_btn_call);
        Intent dial = started(support);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02188776655", dial.getDataString());
        click(support, R.id.support_btn_my_tickets);
        assertEquals(MyTickets.class.getName(), started(support).getComponent().getClassName());
    }

    @Test
    public void myTicketsListsTicketsNewestFirstPaged() throws Exception {
        signIn("1");
        SupportActivity support = launch(SupportActivity.class);
        ((EditText) support.findViewById(R.id.support_text_description)).setText("تیکت تازه");
        click(support, R.id.support_btn_send_ticket);
        waitForToast("درخواست شما با موفقیت ارسال شد");
        MyTickets activity = launch(MyTickets.class);
        RecyclerView list = activity.findViewById(R.id.my_tickets_rec);
        // BackendStub returns a user's tickets newest first, five to a page. The 6 expected are
        // the seed's tickets plus the new one, so the new ticket is row 0.
        waitFor(() -> list.getAdapter().getItemCount() == 5);
        boundTwiceWhilePageLoads(list, 6);
        assertEquals("تیکت تازه", text(row(list, 0), R.id.rec_ticket_description));
        // BackendStub stores the sender "master" for tickets sent from the app, and the row shows
        // that sender as its own label. Row 2 is a seed ticket from another sender.
        assertEquals("کاربر استادکار", text(row(list, 0), R.id.rec_ticket_sender));
        assertEquals("مدیریت", text(row(list, 2), R.id.rec_ticket_sender));
    }

    @Test
    public void callStaysDisabledWhenSettingFails() throws Exception {
        // With the server down before launch, the setting request fails, so the error toast shows
        // and the call button never becomes enabled.
        serverDown();
        SupportActivity support = launch(SupportActivity.class);
        waitForToast("خطایی پیش آمد");
        assertTrue(!support.findViewById(R.id.support_btn_call).isEnabled());
    }
}
