/*
 * Shows a list of filters as rows, each with a name and a check icon that marks the one selected
 * filter, and reports a tapped row to a listener. The selection is held in the adapter as a single
 * FilterModel and matched by filter id, so a copy with the same id still counts as selected.
 * Changing it through setItems does not redraw any row by itself; the rows change only when they
 * are bound again.
 */
package com.teltezo.treadmilltrails.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import com.teltezo.treadmilltrails.R;
import com.teltezo.treadmilltrails.models.FilterModel;

import java.util.List;

public class FilterAdapter extends RecyclerView.Adapter {

    Context context;
    List<FilterModel> filters;
    /**
     * Matched against rows by filter id only; null means no row shows the on icon.
     */
    FilterModel selectedFilter;
    LayoutInflater layoutInflater;
    FilterListener listener;

    public FilterAdapter(Context context, List<FilterModel> filters, FilterModel selectedFilter, FilterListener listener) {
        this.context = context;
        this.filters = filters;
        this.selectedFilter = selectedFilter;
        this.listener = listener;
        layoutInflater = LayoutInflater.from(context);
    }

    public interface FilterListener {
        void onFilterSelected(FilterModel filter);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = layoutInflater.inflate(R.layout.item_filter, viewGroup, false);
        return new FilterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        final FilterViewHolder holder = (FilterViewHolder) viewHolder;
        final FilterModel filter = filters.get(position);

        // Both branches set an icon because a recycled row keeps the drawable from the row it
        // showed before.
        if (selectedFilter != null && filter.getFilterId() == selectedFilter.getFilterId())
            holder.checkIconImageView.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_check_on));
        else
            holder.checkIconImageView.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_check_off));

        // A null name leaves the text as it was, which on a recycled row is the previous row's
        // name.
        if (filter.getFilterName() != null)
            holder.filterNameTextView.setText(filter.getFilterName());

        // The listener gets the row's model, not its position; the adapter does not change its own
        // selection on a tap.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (listener != null)
                    listener.onFilterSelected(filter);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty instead of failing.
        if (filters == null)
            return 0;
        return filters.size();
    }

    /**
     * Only swaps the selected filter; rows already bound keep their icon until they are bound
     * again, for example after notifyDataSetChanged.
     */
    public void setItems(FilterModel currentFilter) {
        this.selectedFilter = currentFilter;
    }

    class FilterViewHolder extends RecyclerView.ViewHolder {

        ImageView checkIconImageView;
        TextView filterNameTextView;

        public FilterViewHolder(@NonNull View itemView) {
            super(itemView);

            checkIconImageView = itemView.findViewById(R.id.checkIconImageView);
            filterNameTextView = itemView.findViewById(R.id.filterNameTextView);
        }
    }
}
