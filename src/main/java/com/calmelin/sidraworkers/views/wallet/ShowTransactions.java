/*
 * Lists transactions through a TransactionPagingAdapter that is given this activity and reports
 * back through OnWait. LoadData hides the empty and problem panels and installs a fresh adapter
 * over an empty list, both when the screen opens and on each reload tap. OnWait then drives the
 * spinner and may reveal one of the two panels.
 */
package com.calmelin.sidraworkers.views.wallet;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calmelin.sidraworkers.R;
import com.calmelin.sidraworkers.adapters.TransactionPagingAdapter;
import com.calmelin.sidraworkers.models.Transaction;

import java.util.ArrayList;

public class ShowTransactions extends AppCompatActivity implements TransactionPagingAdapter.OnWaitNeeded {
    private ImageView btnReload, btnBack;
    private RecyclerView recyclerView;
    private LinearLayout problemHolder, emptyHolder;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_transactions);
        SetUpViews();
    }

    private void SetUpViews(){
        btnReload = findViewById(R.id.show_transactions_btn_reload);
        btnBack = findViewById(R.id.show_transactions_btn_back);
        recyclerView = findViewById(R.id.show_transactions_rec);
        problemHolder = findViewById(R.id.show_transactions_problem_holder);
        emptyHolder = findViewById(R.id.show_transactions_empty_holder);
        progressBar = findViewById(R.id.show_transactions_spin);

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


        LoadData();
    }

    /**
     * Both panels are hidden here because OnWait only ever makes them visible; without this step a
     * panel shown by an earlier load would stay up after a reload. A new adapter over a new empty
     * list replaces the old one, so items from the previous load are dropped.
     */
    private void LoadData(){
        emptyHolder.setVisibility(View.GONE);
        problemHolder.setVisibility(View.GONE);
        ArrayList<Transaction> models = new ArrayList<>();
        TransactionPagingAdapter adapter = new TransactionPagingAdapter(models, this, this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));


    }

    /**
     * Nothing here hides a panel, so calls with code 0 and then -2 would leave both panels visible
     * until LoadData runs again.
     */
    @Override
    public void OnWait(boolean need_wait, int code) {
        // The spinner follows need_wait alone. Code 0 shows the empty panel and -2 the problem
        // panel. Any other code leaves both panels as they are.
        if (need_wait){
            progressBar.setVisibility(View.VISIBLE);
        }else{
            progressBar.setVisibility(View.GONE);
        }

        if (code == 0){
            emptyHolder.setVisibility(View.VISIBLE);
        }else if(code == -2){
            problemHolder.setVisibility(View.VISIBLE);
        }



    }
}
