/*
 * Shows the user's tickets through a TicketPagingAdapter, which calls back into OnWait to drive
 * the spinner and the empty and problem panels. The list is built once from SetUpViews and rebuilt
 * only when the reload button is pressed.
 */
package com.calmelin.sidraworkers.views.home_page.tickets;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calmelin.sidraworkers.R;
import com.calmelin.sidraworkers.adapters.TicketPagingAdapter;
import com.calmelin.sidraworkers.models.Ticket;

import java.util.ArrayList;

public class MyTickets extends AppCompatActivity implements TicketPagingAdapter.OnWaitNeeded {

    private ImageView btnReload;
    private LinearLayout emptyHolder;
    private LinearLayout problemHolder;
    private RecyclerView recyclerView;
    private ImageView btnBack;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_tickets);
        SetUpViews();
    }

    private void SetUpViews(){
        emptyHolder=findViewById(R.id.my_tickets_empty_holder);
        problemHolder=findViewById(R.id.my_tickets_problem_holder);
        recyclerView=findViewById(R.id.my_tickets_rec);
        btnBack=findViewById(R.id.my_tickets_btn_back);
        btnReload=findViewById(R.id.my_tickets_btn_reload);
        progressBar=findViewById(R.id.my_tickets_spin);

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

        // Unlike the orders screen, loading happens once here during onCreate, not on every
        // resume.
        LoadData();
    }

    /**
     * Hides both panels, then replaces the adapter with a new one over an empty list. This throws
     * away the rows from the previous load.
     */
    private void LoadData(){
        emptyHolder.setVisibility(View.GONE);
        problemHolder.setVisibility(View.GONE);

        ArrayList<Ticket> list = new ArrayList<>();
        TicketPagingAdapter adapter = new TicketPagingAdapter(MyTickets.this,list,MyTickets.this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(MyTickets.this));
    }

    @Override
    public void OnWait(boolean need_wait, int state) {
        if(need_wait){
            progressBar.setVisibility(View.VISIBLE);
        }else {
            progressBar.setVisibility(View.GONE);
        }

        // State 0 shows the empty panel and -2 shows the problem panel. Any other state changes
        // neither, and a shown panel stays visible until the next LoadData.
        if(state==0){
            emptyHolder.setVisibility(View.VISIBLE);
        }else if(state==-2){
            problemHolder.setVisibility(View.VISIBLE);
        }
    }
}
