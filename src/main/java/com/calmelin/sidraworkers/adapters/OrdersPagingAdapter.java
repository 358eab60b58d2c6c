/*
 * Shows a worker's service orders in a RecyclerView and loads them from the server one page at a
 * time. The constructor fetches the first page through loadMoreData, which picks the all-orders or
 * accepted-orders endpoint by type, appends parsed Order objects to the shared items list and
 * reports progress through OnWaitNeeded. onBindViewHolder fills each row, chooses the row's
 * buttons by order status, and calls loadMoreData again once the last loaded row is bound and the
 * server reports more pages. The page, max_page, max_position and loading fields carry the paging
 * state between binding and the network callbacks.
 */
package com.calmelin.sidraworkers.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;

import com.calmelin.sidraworkers.APIController.APIClient;
import com.calmelin.sidraworkers.APIController.APIInterface;
import com.calmelin.sidraworkers.R;
import com.calmelin.sidraworkers.dialogs.FinishServiceDialog;
import com.calmelin.sidraworkers.models.Order;
import com.calmelin.sidraworkers.models.OrderDetail;
import com.calmelin.sidraworkers.utils.ConfigData;
import com.calmelin.sidraworkers.utils.CustomToast;
import com.calmelin.sidraworkers.utils.ServerConfig;
import com.calmelin.sidraworkers.views.dialogs.MapDialog;
import com.calmelin.sidraworkers.views.home_page.orders.CancelOrder;
import com.calmelin.sidraworkers.views.home_page.orders.OrderDetails;
import com.calmelin.sidraworkers.views.home_page.orders.OrdersActivity;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrdersPagingAdapter extends RecyclerView.Adapter<OrdersPagingAdapter.MyViewHolder> {

    /**
     * Used both to inflate rows and, cast to AppCompatActivity, to show the map and finish
     * dialogs, so it must be an AppCompatActivity.
     */
    private Context context;
    /**
     * The caller's list itself: loadMoreData appends to it with addAll, so the caller sees every
     * loaded page in the same list.
     */
    private List<Order> items;
    /**
     * Told when a load starts and ends; the finish dialog also casts it to OrdersActivity, so it
     * must be one.
     */
    private OnWaitNeeded onWaitNeeded;
    /**
     * Index of the next page to request, which also equals the number of pages loaded so far,
     * since it only grows after a page parses fully.
     */
    private int page = 0;
    /**
     * Total page count from the server's "page" field, replaced on every successful response; 0
     * until the first answer.
     */
    private int max_page = 0;
    /**
     * "all" and "accepted" select the endpoint in loadMoreData; "all" also hides the location
     * button.
     */
    private String type;

    /**
     * All fields are assigned before loadMoreData runs, because it calls onWaitNeeded and reads
     * type and context at once.
     */
    public OrdersPagingAdapter(Context context, List<Order> items, OnWaitNeeded onWaitNeeded, String type) {
        this.context = context;
        this.items = items;
        this.onWaitNeeded = onWaitNeeded;
        this.type = type;
        loadMoreData();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false so the RecyclerView attaches the row itself while the parent still
        // supplies layout params.
        View v = LayoutInflater.from(context).inflate(R.layout.rec_order_item, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {
        // The "all" list never parses latitude or longitude, so its rows have no position to show
        // on a map. type is fixed for the adapter, so this view never needs to be made visible
        // again.
        if (type.equals("all"))
            holder.showLocation.setVisibility(View.GONE);

        // Reset on every bind because a recycled holder may have had the buttons hidden by the
        // final else branch for another row.
        holder.buttonsHolder.setVisibility(View.VISIBLE);
        // Status "0" offers accept only; "1" offers finish and cancel; every other status hides
        // both buttons.
        if (items.get(holder.getAdapterPosition()).getStatus().equals("0")) { //Waiting to approve
            // Hidden here and shown in the "1" branch so a recycled holder never keeps the other
            // state's cancel button.
            holder.btnCancel.setVisibility(View.GONE);
            holder.btnFinish.setText("قبول");
            holder.btnFinish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
                            .setMessage("آیا از پذیرفتن این سرویس اطمینان دارید؟")
                            .setPositiveButton("بله", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    APIInterface apii = APIClient.getApiClient().create(APIInterface.class);
                                    ConfigData data = new ConfigData(context);
                                    // The row is redrawn in both outcomes of onResponse and in
                                    // onFailure, so its label never stays on the checking text. The
                                    // position is taken now, as the holder may show another row when
                                    // the answer comes.
                                    final int position = holder.getAdapterPosition();
                                    holder.btnFinish.setText("در حال بررسی");
                                    apii.accept_service(ServerConfig.getApiKey(), items.get(position).getId(), data.getValue("user_id", "0nouser0")).enqueue(new Callback<ResponseBody>() {
                                        @Override
                                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                            try {
                                                // For a non-success HTTP answer Retrofit leaves
                                                // body() null, so the resulting exception lands in
                                                // the catch and shows the connection error toast.
                                                String res = response.body().string();
                                                JSONObject object = new JSONObject(res);
                                                // Any status other than "ok" or "service_accepted"
                                                // shows no toast, but the finally block still
                                                // redraws the row.
                                                if (object.getString("status").equals("ok")) {
                                                    CustomToast.showToast("ثبت سرویس برای شما با موفقیت انجام شد", context);
                                                    // Moving the row to status "1" swaps the accept
                                                    // button for the finish and cancel buttons when
                                                    // the row is redrawn below.
                                                    items.get(position).setStatus("1");
                                                } else if (object.getString("status").equals("service_accepted"))
                                                    CustomToast.showToast("این سرویس توسط کارفرمای دیگری رزرو شده است", context);
                                            } catch (Exception e) {
                                                CustomToast.showToast("خطای برقراری ارتباط با سرور", context);
                                            } finally {
                                                notifyItemChanged(position);
                                            }
                                        }

                                        @Override
                                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                                            CustomToast.showToast("خطای برقراری ارتباط با سرور", context);
                                            notifyItemChanged(position);
                                        }
                                    });
                                }
                            })
                            .setNegativeButton("خیر", null).show();
                }
            });
        } else if (items.get(holder.getAdapterPosition()).getStatus().equals("1")) { //Accepted
            holder.btnCancel.setVisibility(View.VISIBLE);
            holder.btnFinish.setText("پایان کار");
            holder.btnFinish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the finish dialog for this row's order id; the dialog receives the
                    // activity through the OnWaitNeeded reference.
                    new FinishServiceDialog((OrdersActivity) onWaitNeeded, items.get(holder.getAdapterPosition()).getId()).show(((AppCompatActivity) context).getSupportFragmentManager(), "finishDialog");
                }
            });

            holder.btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(context, CancelOrder.class);
                    // The cancel screen reads the order id under the key "sid", unlike the details
                    // screen, which uses "id".
                    i.putExtra("sid", items.get(holder.getAdapterPosition()).getId());
                    context.startActivity(i);
                }
            });
        } else {
            holder.buttonsHolder.setVisibility(View.GONE);
        }

        holder.btnCallUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // ACTION_DIAL opens the dialer with the number filled in rather than placing
                    // the call; if no app handles it the exception is only printed.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + items.get(holder.getAdapterPosition()).getPhone()));
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Only the exact value "wallet" gets the wallet label; any other pay type is shown with
        // the cash label.
        if (items.get(holder.getAdapterPosition()).getPay_type().equals("wallet"))
            holder.txtPay_type.setText("کیف پول");
        else
            holder.txtPay_type.setText("نقدی");


        // The row shows the stored date and time joined by one space.
        holder.txtDateTime.setText(items.get(holder.getAdapterPosition()).getDate_time() + " " + items.get(holder.getAdapterPosition()).getTime_item());
        holder.txtAddress.setText(items.get(holder.getAdapterPosition()).getAddress());
        holder.txtUsername.setText(items.get(holder.getAdapterPosition()).getFull_name());
        holder.txtCategory.setText(items.get(holder.getAdapterPosition()).getCategory_title());

        // A score of "0" shows a no-score text; rows from the "all" list always land here because
        // loadMoreData sets their score to "0".
        if (items.get(holder.getAdapterPosition()).getScore().equals("0"))
            holder.txtStars.setText("امتیازی ثبت نشده است");
        else
            holder.txtStars.setText(items.get(holder.getAdapterPosition()).getScore() + " از 5");

        holder.txtCategory.setText(items.get(holder.getAdapterPosition()).getCategory_title());

        // A price of "0" shows a fixed label instead of an amount in toman.
        if (items.get(holder.getAdapterPosition()).getPrice().equals("0"))
            holder.txtPrice.setText("توافقی");
        else
            holder.txtPrice.setText(items.get(holder.getAdapterPosition()).getPrice() + " تومان");

        // Fetch the next page once the last loaded item has been bound
        if (holder.getAdapterPosition() > max_position)
            max_position = holder.getAdapterPosition();
        // page counts pages already loaded and max_page is the server's page count. For example,
        // with max_page 3 and two pages loaded (page == 2), binding the last row asks for page 2.
        // After the third page arrives, page == 3 and no more requests are sent. While a page is
        // loading, binding asks for nothing.
        if (max_position + 1 == items.size() && page < max_page && !loading) {
            // max_position only grows, so after a page is appended the condition stays false until
            // the new last row is bound. For example, with 10 items, binding position 9 loads;
            // once 20 items exist, nothing more is requested until position 19 is bound.
            loadMoreData();
        }

        // The status label is chosen by getStatusText from the same status string that picked the
        // buttons above.
        holder.txtStatus.setText(getStatusText(items.get(holder.getAdapterPosition()).getStatus()));

        holder.showLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only reachable for "accepted" rows, since the location button is hidden for
                // "all" and only the accepted list parses latitude and longitude.
                new MapDialog(items.get(holder.getAdapterPosition()).getLat(), items.get(holder.getAdapterPosition()).getLng()).show(((AppCompatActivity) context)
                        .getSupportFragmentManager(), "tag");
            }
        });
        holder.txtShowDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, OrderDetails.class);
                // The details screen receives only the order id, under the key "id".
                intent.putExtra("id", items.get(holder.getAdapterPosition()).getId());
                context.startActivity(intent);
            }
        });
    }

    /**
     * Maps the seven status codes "0" to "6" to their display labels; any other value, including a
     * code added later on the server, gets the fallback label.
     */
    private String getStatusText(String st) {
        if (st.equals("0"))
            return "جاری";
        else if (st.equals("1"))
            return "پذیرفته شده";
        else if (st.equals("2"))
            return "لغو شده توسط کاربر";
        else if (st.equals("3"))
            return "لغو شده توسط استاد کار";
        else if (st.equals("4"))
            return "قیمت گذاری شده(اتمام توسط استادکار)";
        else if (st.equals("5"))
            return "پرداخت شده(اتمام)";
        else if (st.equals("6"))
            return "ثبت نظر";
        else
            return "نامشخص";
    }

    /**
     * Looks up each row's views once when the row is inflated, so binding only sets text,
     * visibility and listeners.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout buttonsHolder;
        public TextView txtCategory, txtPrice, txtPay_type, txtAddress, txtUsername, btnShowAddress, btnCallUser,
                txtStatus, txtShowDetails, txtDateTime, showLocation, txtStars;
        public AppCompatButton btnFinish, btnCancel;

        public MyViewHolder(View v) {
            super(v);
            buttonsHolder = v.findViewById(R.id.orders_buttons_holder);
            txtCategory = v.findViewById(R.id.orders_item_title);
            txtPrice = v.findViewById(R.id.orders_item_pay_price);
            txtPay_type = v.findViewById(R.id.orders_item_pay_type);
            txtAddress = v.findViewById(R.id.orders_item_address);
            txtUsername = v.findViewById(R.id.orders_item_user_name);
            // Uses the same id as showLocation below, so both fields hold one view; the click
            // listener is set through showLocation.
            btnShowAddress = v.findViewById(R.id.orders_item_show_location);
            btnCallUser = v.findViewById(R.id.orders_item_user_call);
            txtStatus = v.findViewById(R.id.orders_item_status);
            txtShowDetails = v.findViewById(R.id.orders_show_details);
            btnFinish = v.findViewById(R.id.orders_btn_finish);
            btnCancel = v.findViewById(R.id.orders_btn_cancel);
            txtDateTime = v.findViewById(R.id.orders_item_datetime);
            showLocation = v.findViewById(R.id.orders_item_show_location);
            txtStars = v.findViewById(R.id.orders_item_stars);
        }
    }

    @Override
    public int getItemCount() {
        // Grows as loadMoreData appends pages to items.
        return items.size();
    }

    /**
     * Called with wait true and -1 when a load starts. When it ends, wait is false and the number
     * is the item count after appending, -2 if the first page failed, or -1 if a later page
     * failed.
     */
    public interface OnWaitNeeded {
        void OnWait(boolean wait, int message);
    }

    /**
     * Highest adapter position bound so far; onBindViewHolder compares it with items.size() to
     * know when the last row has been shown.
     */
    private int max_position = 0;
    /**
     * Set before a request is sent and cleared first thing in each callback, so a parse failure
     * cannot leave paging blocked.
     */
    private boolean loading = false;

    /**
     * Also called from the constructor for the first page. On success page is incremented; on any
     * failure it stays, so the next trigger asks for the same page again.
     */
    public void loadMoreData() {
        onWaitNeeded.OnWait(true, -1);
        loading = true;
        // A new Retrofit service is created for each load; the user id falls back to a fixed
        // default when ConfigData has none stored.
        APIInterface apii = APIClient.getApiClient().create(APIInterface.class);
        ConfigData data = new ConfigData(context);
        if (type.equals("all"))
            apii.get_master_all_service(ServerConfig.getApiKey(), data.getValue("user_id", "0nouser0"), page).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    loading = false;
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        // Parsed from a string, so a missing or non-numeric value throws into the
                        // catch and none of this page is added.
                        max_page = Integer.parseInt(jsonObject.getString("page"));
                        JSONArray jsonArray = jsonObject.getJSONArray("list");
                        List<Order> buffer = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Order it = new Order();
                            it.setId(jsonArray.getJSONObject(i).getString("id"));
                            it.setPrice(jsonArray.getJSONObject(i).getString("price"));
                            it.setStatus(jsonArray.getJSONObject(i).getString("status"));
                            it.setAddress(jsonArray.getJSONObject(i).getString("address"));
                            it.setDate_time(jsonArray.getJSONObject(i).getString("date_item"));
                            it.setTime_item(jsonArray.getJSONObject(i).getString("time_item"));
                            it.setCategory_title(jsonArray.getJSONObject(i).getString("category_title"));
                            it.setFull_name(jsonArray.getJSONObject(i).getString("full_name"));
                            it.setPay_status(jsonArray.getJSONObject(i).getString("pay_status"));
                            it.setPay_type(jsonArray.getJSONObject(i).getString("pay_type"));
                            // The "all" endpoint's score is not read, so these rows always show
                            // the no-score text.
                            it.setScore("0");
                            it.setPhone(jsonArray.getJSONObject(i).getString("phone"));
                            buffer.add(it);
                        }
                        // Rows are added only after the whole page has parsed, so a bad entry
                        // drops the entire page rather than part of it.
                        items.addAll(buffer);
                        // Incremented after appending, so the paging check in onBindViewHolder
                        // sees the new page count on the next bind.
                        page++;
                        notifyDataSetChanged();
                        if (items.size() == 0)
                            onWaitNeeded.OnWait(false, 0);
                        else
                            onWaitNeeded.OnWait(false, items.size());
                    } catch (Exception e) {
                        // Shows the exception's own message; after that the code passed to OnWait
                        // depends on whether any page has loaded yet.
                        CustomToast.showToast(e.getMessage(), context);
                        // page == 0 means nothing has loaded yet, which is reported as -2 rather
                        // than -1.
                        if (page == 0)
                            onWaitNeeded.OnWait(false, -2);
                        else
                            onWaitNeeded.OnWait(false, -1);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    loading = false;
                    // Same reporting as a parse failure: -2 before the first page has loaded, -1
                    // after.
                    if (page == 0)
                        onWaitNeeded.OnWait(false, -2);
                    else
                        onWaitNeeded.OnWait(false, -1);
                }
            });
        else if (type.equals("accepted"))
            apii.get_master_accepted_service(ServerConfig.getApiKey(), data.getValue("user_id", "0nouser0"), page).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    loading = false;
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        // As in the "all" branch, the page count comes from the "page" field and
                        // is refreshed on every response.
                        max_page = Integer.parseInt(jsonObject.getString("page"));
                        JSONArray jsonArray = jsonObject.getJSONArray("list");
                        List<Order> buffer = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Order it = new Order();
                            it.setId(jsonArray.getJSONObject(i).getString("id"));
                            it.setPrice(jsonArray.getJSONObject(i).getString("price"));
                            it.setStatus(jsonArray.getJSONObject(i).getString("status"));
                            it.setAddress(jsonArray.getJSONObject(i).getString("address"));
                            it.setDate_time(jsonArray.getJSONObject(i).getString("date_item"));
                            it.setTime_item(jsonArray.getJSONObject(i).getString("time_item"));
                            it.setCategory_title(jsonArray.getJSONObject(i).getString("category_title"));
                            it.setFull_name(jsonArray.getJSONObject(i).getString("full_name"));
                            it.setPay_status(jsonArray.getJSONObject(i).getString("pay_status"));
                            it.setPay_type(jsonArray.getJSONObject(i).getString("pay_type"));
                            // Unlike the "all" list, this endpoint supplies score, latitude,
                            // longitude and the question details.
                            it.setScore(jsonArray.getJSONObject(i).getString("score"));
                            it.setPhone(jsonArray.getJSONObject(i).getString("phone"));
                            it.setLat(jsonArray.getJSONObject(i).getString("latitude"));
                            it.setLng(jsonArray.getJSONObject(i).getString("longitude"));
                            // Radio questions are added before checkbox questions, so details
                            // keeps that order. Each entry takes its title from "question" and one
                            // answer string from each element of its "fields" array.
                            List<OrderDetail> details = new ArrayList<>();
                            for (int j = 0; j < jsonArray.getJSONObject(i).getJSONArray("radio_item").length(); j++) {
                                OrderDetail detailItem = new OrderDetail();
                                detailItem.setTitle(jsonArray.getJSONObject(i).getJSONArray("radio_item").getJSONObject(j).getString("question"));
                                ArrayList<String> t = new ArrayList<>();
                                for (int k = 0; k < jsonArray.getJSONObject(i).getJSONArray("radio_item").getJSONObject(j).getJSONArray("fields").length(); k++) {
                                    t.add(jsonArray.getJSONObject(i).getJSONArray("radio_item").getJSONObject(j).getJSONArray("fields").getJSONObject(k).getString("answer"));
                                }
                                detailItem.setItems(t);
                                details.add(detailItem);
                            }
                            // A missing "checkbox_item" or "radio_item" array throws, and the
                            // whole page is discarded by the catch below.
                            for (int j = 0; j < jsonArray.getJSONObject(i).getJSONArray("checkbox_item").length(); j++) {
                                OrderDetail detailItem = new OrderDetail();
                                detailItem.setTitle(jsonArray.getJSONObject(i).getJSONArray("checkbox_item").getJSONObject(j).getString("question"));
                                ArrayList<String> t = new ArrayList<>();
                                for (int k = 0; k < jsonArray.getJSONObject(i).getJSONArray("checkbox_item").getJSONObject(j).getJSONArray("fields").length(); k++) {
                                    t.add(jsonArray.getJSONObject(i).getJSONArray("checkbox_item").getJSONObject(j).getJSONArray("fields").getJSONObject(k).getString("answer"));
                                }
                                detailItem.setItems(t);
                                details.add(detailItem);
                            }
                            it.setDetails(details);
                            buffer.add(it);
                        }
                        // Same append and paging steps as the "all" branch: add the page, advance
                        // page, redraw, then report the new count.
                        items.addAll(buffer);
                        page++;
                        notifyDataSetChanged();
                        if (items.size() == 0)
                            onWaitNeeded.OnWait(false, 0);
                        else
                            onWaitNeeded.OnWait(false, items.size());
                    } catch (Exception e) {
                        CustomToast.showToast(e.getMessage(), context);
                        if (page == 0)
                            onWaitNeeded.OnWait(false, -2);
                        else
                            onWaitNeeded.OnWait(false, -1);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    loading = false;
                    if (page == 0)
                        onWaitNeeded.OnWait(false, -2);
                    else
                        onWaitNeeded.OnWait(false, -1);
                }
            });
    }
}
