/*
 * Shows the wallet transactions in a RecyclerView, loading them from the server page by page as
 * the user scrolls. Each row shows time, date, amount and description. Rows of type "inc" are
 * styled green with an income icon; all other types are styled red. The constructor requests the
 * first page. Binding records the furthest position shown and calls loadMoreData when the last
 * loaded row is bound and pages remain. Each reply is parsed into Transaction objects and appended
 * to the shared list, page advances by one, and progress and outcome are reported through
 * OnWaitNeeded as a visibility flag and a numeric code.
 */
package com.calmelin.sidraworkers.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calmelin.sidraworkers.APIController.APIClient;
import com.calmelin.sidraworkers.APIController.APIInterface;
import com.calmelin.sidraworkers.R;
import com.calmelin.sidraworkers.models.Transaction;
import com.calmelin.sidraworkers.utils.ConfigData;
import com.calmelin.sidraworkers.utils.ServerConfig;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TransactionPagingAdapter extends RecyclerView.Adapter<TransactionPagingAdapter.MyViewHolder> {

    /**
     * The list passed in by the caller; loaded pages are appended to it, so it grows with every
     * successful reply.
     */
    private List<Transaction> items;
    private Context context;
    /**
     * Next page number to send. It advances only after a reply parses, so after a failure the same
     * page is requested again.
     */
    private int page=0;
    /**
     * Total page count from the reply's "pages" key. It stays 0 until the first reply, so binding
     * alone cannot start a load before then.
     */
    private int max_page=0;
    private OnWaitNeeded onWaitNeeded;
    /**
     * Largest adapter position bound so far. It only grows, so revisiting earlier rows never
     * reaches the load condition again.
     */
    private int max_position=0;
    /**
     * Set while a request is pending and cleared first thing in either callback; it stops repeated
     * binds of the last row from sending duplicate requests.
     */
    private boolean loading=false;

    /**
     * Holds the row views; imageHolder carries the tint and image the icon chosen by the
     * transaction type.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView txtPriceLabel,txtPrice,txtTime,txtDate,txtDescription;
        public RelativeLayout imageHolder;
        public ImageView image;

        public MyViewHolder(View view) {
            super(view);
            imageHolder = view.findViewById(R.id.rec_transaction_image_holder);
            image = view.findViewById(R.id.rec_transaction_image);
            txtPrice = view.findViewById(R.id.rec_transaction_txt_price);
            txtPriceLabel = view.findViewById(R.id.rec_transaction_txt_price_label);
            txtTime = view.findViewById(R.id.rec_transaction_txt_time);
            txtDate = view.findViewById(R.id.rec_transaction_txt_date);
            txtDescription = view.findViewById(R.id.rec_transaction_txt_description);
        }
    }

    public TransactionPagingAdapter(List<Transaction> items,Context context,OnWaitNeeded onWaitNeeded){
        this.items=items;
        this.context=context;
        this.onWaitNeeded=onWaitNeeded;

        // The first page is requested during construction, so onWaitNeeded must already be usable
        // here.
        loadMoreData();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view= LayoutInflater.from(context).inflate(R.layout.rec_transaction_item,viewGroup,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder,int pos) {

        // Every field is read at getAdapterPosition rather than pos, the position the adapter
        // holds at bind time.
        holder.txtTime.setText(items.get(holder.getAdapterPosition()).getTime());
        holder.txtDate.setText(items.get(holder.getAdapterPosition()).getDate());
        holder.txtPrice.setText(items.get(holder.getAdapterPosition()).getValue());
        holder.txtDescription.setText(items.get(holder.getAdapterPosition()).getDescription());

        // Only "inc" counts as incoming and gets the green price, tint and income icon. Any other
        // type gets the red price, the red tint and the rule icon.
        if(items.get(holder.getAdapterPosition()).getType().equals("inc")){
            holder.txtPrice.setTextColor(Color.GREEN);
            holder.txtPriceLabel.setTextColor(Color.GREEN);
            holder.imageHolder.setBackgroundTintList(context.getResources().getColorStateList(R.color.green));
            holder.image.setImageResource(R.drawable.icon_income);
        }
        else {
            holder.txtPrice.setTextColor(Color.RED);
            holder.txtPriceLabel.setTextColor(Color.RED);
            holder.imageHolder.setBackgroundTintList(context.getResources().getColorStateList(R.color.red));
            holder.image.setImageResource(R.drawable.ic_baseline_horizontal_rule_24);
        }

        // Example: with 10 rows loaded, binding position 9 sets max_position to 9. Since 9 + 1
        // equals 10, the next page loads if page is below max_page and no request is pending.
        if(holder.getAdapterPosition()>max_position)
            max_position=holder.getAdapterPosition();

        // Reaching the last loaded item fetches the next page, unless one is still loading
        if(max_position+1 == items.size() && page<max_page && !loading)
            loadMoreData();

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private void loadMoreData(){

        // Visibility true with code -1 tells the host that loading has begun.
        onWaitNeeded.OnWait(true,-1);
        loading=true;

        APIInterface apii= APIClient.getApiClient().create(APIInterface.class);
        ConfigData data=new ConfigData(context);

        Call<ResponseBody> response=apii.get_wallet_page(ServerConfig.getApiKey(),data.getValue("user_id","0nouser0"),page);
        response.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                loading=false;
                try {
                    JSONObject jsonObject=new JSONObject(response.body().string());

                    // Example: "pages" of "2" lets pages 0 and 1 load. After the second success,
                    // page is 2 and the bind check stops further loads.
                    max_page=Integer.parseInt(jsonObject.getString("pages"));
                    JSONArray arr= jsonObject.getJSONArray("list");

                    List<Transaction> result=new ArrayList<>();

                    for(int i=0;i<arr.length();i++){

                        Transaction transaction=new Transaction();

                        transaction.setDate(arr.getJSONObject(i).getString("date"));
                        transaction.setTime(arr.getJSONObject(i).getString("time"));
                        transaction.setDescription(arr.getJSONObject(i).getString("description"));
                        transaction.setValue(arr.getJSONObject(i).getString("value"));
                        transaction.setType(arr.getJSONObject(i).getString("type"));
                        // The day value is stored on the model, though binding does not display
                        // it.
                        transaction.setDay(arr.getJSONObject(i).getString("day"));

                        result.add(transaction);

                    }

                    items.addAll(result);
                    page++;

                    // Rebinds every visible row. The rebind runs the load check again, but page
                    // has already advanced, so it compares against the new count.
                    notifyDataSetChanged();

                    // Code 0 means the wallet has no transactions at all; otherwise the code is
                    // the running total of loaded rows, not the size of this page.
                    if(items.size()==0)
                        onWaitNeeded.OnWait(false,0);
                    else
                        onWaitNeeded.OnWait(false,items.size());

                }catch (Exception e){

                    // Reached on a parse error, a missing key or a null body. Code -2 marks
                    // failure before any row loaded; code -1 marks failure on a later page while
                    // earlier rows stay shown.
                    if(page==0)
                        onWaitNeeded.OnWait(false,-2);
                    else
                        onWaitNeeded.OnWait(false,-1);

                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // The flag is cleared so the next bind of the last row can retry the same page.
                loading=false;

                if(page==0)
                    onWaitNeeded.OnWait(false,-2);
                else
                    onWaitNeeded.OnWait(false,-1);

            }
        });
    }

    /**
     * Implemented by the hosting screen to toggle its wait state from the codes set in
     * loadMoreData.
     */
    public interface OnWaitNeeded {
        void OnWait(boolean isVisible,int ui_code);
    }

}
