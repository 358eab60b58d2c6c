/*
 * Lists order details as rows, each with a question title above a nested ListView of its answers.
 * Each bind builds a fresh ArrayAdapter over the detail's items. The framework's
 * simple_list_item_1 layout shows each answer as one line of text taken from its toString.
 */
package com.calmelin.sidraworkers.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calmelin.sidraworkers.R;
import com.calmelin.sidraworkers.models.OrderDetail;

import java.util.List;

public class OrderDetailsAdapter extends RecyclerView.Adapter<OrderDetailsAdapter.MyViewHolder> {
    private List<OrderDetail> items = null;
    private Context context;

    public OrderDetailsAdapter(List<OrderDetail> items, Context context) {
        this.items = items;
        this.context = context;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView txtQuestion;
        public ListView answersList;

        public MyViewHolder(View itemView) {
            super(itemView);
            txtQuestion = itemView.findViewById(R.id.rec_order_detail_item_questions);
            answersList = itemView.findViewById(R.id.rec_order_detail_item_answers);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(context).inflate(R.layout.rec_order_detail_item,viewGroup,false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int i) {
        // The row index comes from holder.getAdapterPosition() instead of the i parameter, and the
        // title and the answers both use that same index.
        holder.txtQuestion.setText(items.get(holder.getAdapterPosition()).getTitle());

        ArrayAdapter answersAdapter =
                new ArrayAdapter(context,
                        android.R.layout.simple_list_item_1,
                        items.get(holder.getAdapterPosition()).getItems());

        // Setting the adapter replaces whatever answers a recycled holder showed before, so no
        // separate clearing step is needed.
        holder.answersList.setAdapter(answersAdapter);
    }

    @Override
    public int getItemCount() { return items.size(); }
}
