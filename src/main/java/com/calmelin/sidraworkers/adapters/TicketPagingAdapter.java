/*
 * Shows support tickets in a RecyclerView and fetches them from the server one page at a time as
 * the user scrolls. The constructor requests the first page. Binding tracks the furthest position
 * reached and asks for the next page once the last loaded item appears. loadMoreData appends the
 * parsed tickets, advances the page counter and reports progress through OnWaitNeeded. The loading
 * flag and the page/max_page pair are shared between binding and the network callbacks; together
 * they keep one request in flight and stop loading after the last page.
 */
package com.calmelin.sidraworkers.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calmelin.sidraworkers.APIController.APIClient;
import com.calmelin.sidraworkers.APIController.APIInterface;
import com.calmelin.sidraworkers.R;
import com.calmelin.sidraworkers.models.Ticket;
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

public class TicketPagingAdapter extends RecyclerView.Adapter<TicketPagingAdapter.MyViewHolder> {

    private Context context;
    private List<Ticket> items;
    /**
     * Index of the next page to request. It rises only after a page parses, so a failed request
     * leaves it unchanged and the same page is asked for again.
     */
    private int page=0;
    /**
     * Page count taken from the reply's "page" key. Until the first reply it is 0, so binding
     * cannot trigger a load before then.
     */
    private int max_page=0;
    private OnWaitNeeded onWaitNeeded;
    /**
     * Highest adapter position bound so far. It never decreases, so scrolling back up does not
     * trigger another load.
     */
    private int max_position=0;
    private boolean loading=false;

    public TicketPagingAdapter(Context context, List<Ticket> items,OnWaitNeeded onWaitNeeded){
        this.context=context;
        this.items=items;

        this.onWaitNeeded=onWaitNeeded;

        // The first page is requested here, so the callback gets its first OnWait call during
        // construction.
        loadMoreData();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtSender,txtDescription;

        public MyViewHolder(View view) {
            super(view);
            txtSender = view.findViewById(R.id.rec_ticket_sender);
            txtDescription = view.findViewById(R.id.rec_ticket_description);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view= LayoutInflater.from(context).inflate(R.layout.rec_ticket_item,viewGroup,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder,int pos) {

        holder.txtSender.setText(getSender(items.get(holder.getAdapterPosition()).getSender()));
        holder.txtDescription.setText(items.get(holder.getAdapterPosition()).getDescription());

        // Example: with 20 tickets loaded, binding position 19 sets max_position to 19. Since 19 +
        // 1 equals 20, the next page is fetched if page is still below max_page.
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

    private String getSender(String sender){

        // Maps the roles norm, master and admin to their Persian labels; any other value gets the
        // label for unknown.
        switch (sender){
            case "norm":
                return "کاربر عادی";
            case "master":
                return "کاربر استادکار";
            case "admin":
                return "مدیریت";
            default:
                return "نامشخص";
        }

    }

    public void loadMoreData(){

        // Visibility true with code -1 signals that a load has started.
        onWaitNeeded.OnWait(true,-1);
        loading=true;

        APIInterface apii= APIClient.getApiClient().create(APIInterface.class);
        ConfigData data=new ConfigData(context);

        Call<ResponseBody> response=apii.master_get_tickets(ServerConfig.getApiKey(),data.getValue("user_id","0nouser0"),page);
        response.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                loading=false;
                try {
                    JSONObject jsonObject=new JSONObject(response.body().string());

                    // Example: a reply with page "3" allows pages 0, 1 and 2 to load. After the
                    // third success, page becomes 3 and binding stops requesting more.
                    max_page=Integer.parseInt(jsonObject.getString("page"));
                    JSONArray arr= jsonObject.getJSONArray("list");

                    List<Ticket> result=new ArrayList<>();

                    for(int i=0;i<arr.length();i++){

                        Ticket ticket=new Ticket();

                        ticket.setDescription(arr.getJSONObject(i).getString("description"));
                        ticket.setSender(arr.getJSONObject(i).getString("sender"));

                        result.add(ticket);

                    }

                    // The tickets are appended to the list passed to the constructor, which is the
                    // list getItemCount measures.
                    items.addAll(result);
                    page++;

                    notifyDataSetChanged();

                    if(items.size()==0)
                        onWaitNeeded.OnWait(false,0);
                    else
                        onWaitNeeded.OnWait(false,items.size());

                }catch (Exception e){

                    // A parse error, a missing key or a null body ends up here. Code -2 means
                    // nothing has loaded yet; code -1 means an earlier page is already on screen.
                    if(page==0)
                        onWaitNeeded.OnWait(false,-2);
                    else
                        onWaitNeeded.OnWait(false,-1);

                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                loading=false;

                if(page==0)
                    onWaitNeeded.OnWait(false,-2);
                else
                    onWaitNeeded.OnWait(false,-1);

            }
        });
    }

    /**
     * Lets the hosting screen show or hide its wait state. ui_code is -1 while loading or after a
     * later-page failure, -2 after a first-page failure, 0 when the list is empty, otherwise the
     * number of items loaded.
     */
    public interface OnWaitNeeded {
        void OnWait(boolean isVisible,int ui_code);
    }

}
