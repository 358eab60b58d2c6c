/*
 * Shows a list of Category items as cards and lets the user toggle each item's enabled flag by
 * tapping its title. The flag is written back into the same List object passed to the constructor,
 * so the caller reads the selection from its own list. The card colour only mirrors that flag.
 */
package com.calmelin.sidraworkers.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.calmelin.sidraworkers.R;
import com.calmelin.sidraworkers.models.Category;

import java.util.List;

public class CategoriesAdapter extends RecyclerView.Adapter<CategoriesAdapter.MyViewHolder> {
    private List<Category> items = null;
    private Context context;

    public CategoriesAdapter(List<Category> items, Context context) {
        this.context = context;
        this.items = items;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView txtTitle;
        public CardView cardCat;

        public MyViewHolder(View itemView) {
            super(itemView);
            txtTitle = itemView.findViewById(R.id.rec_category_txt_cat);
            cardCat  = itemView.findViewById(R.id.rec_category_card_cat);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.rec_category_item, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Both branches set a colour because a recycled holder keeps its last colour. Without the
        // white branch, a disabled item could show a previous row's highlight.
        if (items.get(position).getEnabled())
            holder.cardCat.setBackgroundColor(Color.rgb(41, 182, 246));
        else
            holder.cardCat.setBackgroundColor(Color.WHITE);
        holder.txtTitle.setText(items.get(position).getTitle());

        // Toggle the category's selection and its highlight
        holder.txtTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click uses the position captured at bind time. It flips the model flag and
                // the card colour together so the two stay in step until the next bind.
                if (items.get(position).getEnabled()){
                    items.get(position).setEnabled(false);
                    holder.cardCat.setBackgroundColor(Color.WHITE);
                }else{
                    items.get(position).setEnabled(true);
                    holder.cardCat.setBackgroundColor(Color.rgb(41, 182, 246));
                }
            }
        });
    }

    @Override
    public int getItemCount() { return items.size(); }
}
