/*
 * Lists orders of one kind, chosen by the "type" extra, through a paging adapter that drives the
 * screen's spinner and status panels. The list is rebuilt in onResume and again after a price is
 * submitted through FinishServiceDialog. As a result it reflects the latest server state each time
 * the screen comes back into view.
 */
package com.calmelin.sidraworkers.views.home_page.orders;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calmelin.sidraworkers.R;
import com.calmelin.sidraworkers.adapters.OrdersPagingAdapter;
import com.calmelin.sidraworkers.dialogs.FinishServiceDialog;
import com.calmelin.sidraworkers.models.Order;
import com.calmelin.sidraworkers.utils.CustomToast;

import java.util.ArrayList;

public class OrdersActivity extends AppCompatActivity implements OrdersPagingAdapter.OnWaitNeeded, FinishServiceDialog.OnResultReady {

    private ImageView btnBack;
    private RecyclerView recyclerView;
    private LinearLayout emptyHolder;
    private LinearLayout problemHolder;
    private ProgressBar progressBar;
    private ImageView btnReload;
    /**
     * The values "all" and "accepted" each get their own title, and any other value gets a
     * fallback title. The extra must be present, because equals is called on it directly.
     */
    private String type;
    private TextView txtTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders);
        Intent i = getIntent();
        type=i.getStringExtra("type");
        SetUpViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate refreshes the list whenever the activity returns to
        // the foreground, including the first start.
        LoadData();
    }

    private void SetUpViews(){
        txtTitle=findViewById(R.id.orders_txt_title);
        recyclerView=findViewById(R.id.orders_rec);
        progressBar=findViewById(R.id.orders_spin);
        btnBack=findViewById(R.id.orders_btn_back);
        problemHolder=findViewById(R.id.orders_problem_holder);
        emptyHolder=findViewById(R.id.orders_empty_holder);
        btnReload=findViewById(R.id.orders_btn_reload);

        if(type.equals("all")){
            txtTitle.setText("سفارشات جاری");
        }else if(type.equals("accepted")){
            txtTitle.setText("سفارشات تایید شده");
        }else {
            txtTitle.setText("نامشخص");
        }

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
    }

    /**
     * Clears both status panels, then gives a new OrdersPagingAdapter an empty list and this
     * activity as its OnWaitNeeded listener. The adapter reports its progress back through OnWait.
     */
    private void LoadData(){
        emptyHolder.setVisibility(View.GONE);
        problemHolder.setVisibility(View.GONE);

        ArrayList<Order> list = new ArrayList<>();
        OrdersPagingAdapter adapter = new OrdersPagingAdapter(OrdersActivity.this,list,OrdersActivity.this,type);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(OrdersActivity.this));
    }

    @Override
    public void OnWait(boolean need_wait, int state) {
        if(need_wait){
            progressBar.setVisibility(View.VISIBLE);
        }else {
            progressBar.setVisibility(View.GONE);
        }

        // Only states 0 and -2 show a panel. Other values leave the panels as they are, and the
        // panels are hidden again only at the next LoadData.
        if(state==0){
            emptyHolder.setVisibility(View.VISIBLE);
        }else if(state==-2){
            problemHolder.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void OnReady(String sid, String price) {
        CustomToast.showToast("قیمت وارد شده توسط شما با موفقیت ثبت شد",OrdersActivity.this);
        LoadData();
    }
}
