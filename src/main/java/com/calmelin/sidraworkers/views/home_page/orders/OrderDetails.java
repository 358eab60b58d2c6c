/*
 * Shows the questions and answers of one service order. onCreate reads the order id from the
 * launching Intent, and SetUpViews wires the back and reload buttons before the first LoadData.
 * LoadData fetches the service details with Retrofit and turns the JSON into a flat list of
 * OrderDetail rows. It hands that list to a new OrderDetailsAdapter. problemHolder and progressBar
 * are the only feedback, and they are switched at the start and end of each load.
 */
package com.calmelin.sidraworkers.views.home_page.orders;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calmelin.sidraworkers.APIController.APIClient;
import com.calmelin.sidraworkers.APIController.APIInterface;
import com.calmelin.sidraworkers.R;
import com.calmelin.sidraworkers.adapters.OrderDetailsAdapter;
import com.calmelin.sidraworkers.models.OrderDetail;
import com.calmelin.sidraworkers.utils.ServerConfig;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderDetails extends AppCompatActivity {

    private ImageView btnBack;
    private RecyclerView recyclerView;
    private LinearLayout problemHolder;
    private ImageView btnReload;
    private ProgressBar progressBar;
    /**
     * Order id from the "id" extra. If the extra is absent this is null, and it is sent as-is with
     * every request.
     */
    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details);
        Intent i = getIntent();
        id = i.getStringExtra("id");
        SetUpViews();
    }

    private void SetUpViews(){
        btnBack=findViewById(R.id.order_details_btn_back);
        recyclerView=findViewById(R.id.order_details_rec);
        problemHolder=findViewById(R.id.order_details_problem_holder);
        btnReload=findViewById(R.id.order_details_btn_reload);
        progressBar=findViewById(R.id.order_details_spin);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadData();
            }
        });

        // The first load happens here, after all views are bound, because LoadData touches
        // problemHolder and progressBar.
        LoadData();
    }

    private void LoadData(){
        // Hides any earlier error before retrying, so a reload that succeeds leaves no stale
        // problem panel.
        problemHolder.setVisibility(View.GONE);

        progressBar.setVisibility(View.VISIBLE);
        APIInterface apii= APIClient.getApiClient().create(APIInterface.class);
        // Retrofit on Android runs these callbacks on the main thread, so the views can be changed
        // directly inside them.
        apii.get_service_details(ServerConfig.getApiKey(),id).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String s = response.body().string();
                    JSONObject response_json= new JSONObject(s);
                    // Radio questions are appended first and checkbox questions after them, so the
                    // rows keep that order. For example, two radio_item entries and one
                    // checkbox_item entry give three rows, with the two radio rows on top.
                    List<OrderDetail> orderDetailList = new ArrayList<>();
                    // Each entry needs a "question" string and a "fields" array whose objects each
                    // carry an "answer" string. A missing key throws and lands in the catch below.
                    for (int i=0;i<response_json.getJSONArray("radio_item").length();i++){
                        OrderDetail orderDetail = new OrderDetail();
                        orderDetail.setTitle(response_json.getJSONArray("radio_item")
                                .getJSONObject(i).getString("question"));
                        ArrayList<String> list = new ArrayList<>();
                        for (int j=0;j<response_json.getJSONArray("radio_item")
                                .getJSONObject(i).getJSONArray("fields").length();j++){
                            list.add(response_json.getJSONArray("radio_item")
                                    .getJSONObject(i).getJSONArray("fields")
                                    .getJSONObject(j).getString("answer"));
                        }
                        orderDetail.setItems(list);
                        orderDetailList.add(orderDetail);
                    }
                    // Both arrays must exist. If "checkbox_item" is missing, the radio rows
                    // already built are dropped: the adapter is never set and the problem panel
                    // shows instead.
                    for (int i=0;i<response_json.getJSONArray("checkbox_item").length();i++){
                        OrderDetail orderDetail = new OrderDetail();
                        orderDetail.setTitle(response_json.getJSONArray("checkbox_item")
                                .getJSONObject(i).getString("question"));
                        ArrayList<String> list = new ArrayList<>();
                        for (int j=0;j<response_json.getJSONArray("checkbox_item")
                                .getJSONObject(i).getJSONArray("fields").length();j++){
                            list.add(response_json.getJSONArray("checkbox_item")
                                    .getJSONObject(i).getJSONArray("fields")
                                    .getJSONObject(j).getString("answer"));
                        }
                        orderDetail.setItems(list);
                        orderDetailList.add(orderDetail);
                    }
                    // A fresh adapter replaces the previous one, so reloading does not add the
                    // rows twice.
                    OrderDetailsAdapter adapter = new OrderDetailsAdapter(orderDetailList,OrderDetails.this);
                    recyclerView.setAdapter(adapter);
                    recyclerView.setLayoutManager(new LinearLayoutManager(OrderDetails.this));
                }catch (Exception e){
                    // Covers an unreadable body, non-JSON text and any missing key alike.
                    problemHolder.setVisibility(View.VISIBLE);
                }finally {
                    // Runs after both success and failure, so the spinner never stays up once a
                    // response has arrived.
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Network failures show the same problem panel. The reload button then retries
                // with the same id.
                problemHolder.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        });
    }
}
