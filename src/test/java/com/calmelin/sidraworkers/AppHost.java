package com.calmelin.sidraworkers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import backend.BackendStub;

import com.calmelin.sidraworkers.utils.ConfigData;
import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * What every test shares: a fresh backend stand-in on a free loopback port with the app pointed
 * at it, the host's part of the start (Firebase's provider, Retrofit's main-thread callbacks), and
 * waiting on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {

    protected BackendStub stub;

    @Before
    public void startHost() throws Exception {
        stub = start();
    }

    @After
    public void stopHost() {
        stub.stop();
    }

    public static BackendStub start() throws Exception {
        System.setProperty("java.vm.name", "Dalvik");
        BackendStub stub = new BackendStub(0);
        System.setProperty("sidraworkers.host", stub.url());
        if (FirebaseApp.getApps(RuntimeEnvironment.getApplication()).isEmpty()) {
            Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.calmelin.sidraworkers.firebaseinitprovider");
        }
        return stub;
    }

    /** Points the app at a loopback port where nothing listens. */
    protected static void serverDown() {
        System.setProperty("sidraworkers.host", "http://127.0.0.1:9/");
    }

    protected void serverUp() {
        System.setProperty("sidraworkers.host", stub.url());
    }

    protected static void signIn(String userId) {
        new ConfigData(RuntimeEnvironment.getApplication()).setValue("user_id", userId);
    }

    protected static String userId() {
        return new ConfigData(RuntimeEnvironment.getApplication()).getValue("user_id", "none");
    }

    protected static <T extends Activity> T launch(Class<T> type, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Runs the main looper until cond holds (10 s at most). */
    protected static void waitFor(BooleanSupplier cond) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            idle();
            Thread.sleep(10);
        }
    }

    protected static void waitForToast(String text) throws InterruptedException {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static Intent started(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        return intent;
    }

    /** The row at position, scrolled into view and laid out. */
    protected static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        return layOut(list, 800).findViewHolderForAdapterPosition(position).itemView;
    }

    /** The row at position in a list one row high that keeps no views aside, so rows left are recycled at once. */
    protected static View scrolledTo(RecyclerView list, int position) {
        list.setItemViewCacheSize(0);
        list.scrollToPosition(position);
        return layOut(list, 10).findViewHolderForAdapterPosition(position).itemView;
    }

    private static RecyclerView layOut(RecyclerView list, int height) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, height);
        return list;
    }

    /**
     * Binds the last row, which asks for the next page, and binds it again before that page comes;
     * then checks that the list grows to total once, after answers to requests sent by mistake had
     * time to arrive too.
     */
    protected static void boundTwiceWhilePageLoads(RecyclerView list, int total) throws InterruptedException {
        int last = list.getAdapter().getItemCount() - 1;
        list.scrollToPosition(last);
        RecyclerView.ViewHolder holder = layOut(list, 800).findViewHolderForAdapterPosition(last);
        list.getAdapter().bindViewHolder(holder, last);
        waitFor(() -> list.getAdapter().getItemCount() == total);
        Thread.sleep(300);
        idle();
        assertEquals(total, list.getAdapter().getItemCount());
    }

    /** The stand-in's current record of an order or a master. */
    protected JSONObject record(String table, String id) {
        JSONArray rows = stub.data.optJSONArray(table);
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            if (id.equals(row.optString("id", row.optString("user_id")))) return row;
        }
        throw new AssertionError("no " + id + " in " + table);
    }

    protected static void collectTexts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
