/*
 * Holds the row that the list adapters append after their items while more pages may load; it
 * shows a progress bar from the item_load_more layout.
 */
package com.teltezo.treadmilltrails.adapters;

import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.teltezo.treadmilltrails.R;

public class LoadMoreViewHolder extends RecyclerView.ViewHolder {

    ProgressBar progressBar;

    public LoadMoreViewHolder(@NonNull View itemView) {
        super(itemView);
        progressBar = itemView.findViewById(R.id.progressBar);
        progressBar.animate();
    }
}
