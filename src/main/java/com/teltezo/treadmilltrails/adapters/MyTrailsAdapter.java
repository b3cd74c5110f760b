/*
 * Lists the user's trails with a title and a play button, optionally followed by one loading row
 * while more pages may come. Binding that row calls the load-more listener, so reaching the end of
 * the list asks for the next page; setItems then swaps the list and the flag and leaves redrawing
 * to the caller. Item count and view type both place the loading row at the slot just past the
 * last video.
 */
package com.teltezo.treadmilltrails.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.teltezo.treadmilltrails.R;
import com.teltezo.treadmilltrails.callbacks.ItemClickListener;
import com.teltezo.treadmilltrails.callbacks.LoadMoreViewListener;
import com.teltezo.treadmilltrails.models.VideoModel;

import java.util.ArrayList;

public class MyTrailsAdapter extends RecyclerView.Adapter {

	private Context context;
	private ArrayList<VideoModel> videos;
	/**
	 * Boxed, so it must be non-null; getItemCount unboxes it.
	 */
	private Boolean shouldLoadMore = false;
	private ItemClickListener listener;
	private LoadMoreViewListener loadMoreListener;
	final int VIEW_ITEM = 1;
	final int VIEW_LOAD_MORE = 2;
	private LayoutInflater inflater;

	public MyTrailsAdapter(Context context, ArrayList<VideoModel> videos, Boolean shouldLoadMore, ItemClickListener listener, LoadMoreViewListener loadMoreListener) {
		this.context = context;
		this.videos = videos;
		this.shouldLoadMore = shouldLoadMore;
		this.listener = listener;
		this.loadMoreListener = loadMoreListener;
		this.inflater = LayoutInflater.from(context);
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {

		if (viewType == VIEW_LOAD_MORE)
			return new LoadMoreViewHolder(inflater.inflate(R.layout.item_load_more, viewGroup, false));

		return new MyTrailsViewHolder(inflater.inflate(R.layout.item_my_trails, viewGroup, false));
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {

		// Any exception during binding is printed and the row is left showing what it had before.
		try {
			int viewType = getItemViewType(position);

			if (viewType == VIEW_LOAD_MORE) {

				// Fires each time the loading row is bound, which can happen more than once for
				// the same page.
				if (loadMoreListener != null)
					loadMoreListener.onLoadMoreViewViewed();

			} else {

				MyTrailsViewHolder holder = (MyTrailsViewHolder) viewHolder;
				final VideoModel video = videos.get(position);

				holder.tvTitle.setText(video.getVideoTitle());

				holder.lytPlayButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						listener.onPlayButtonClicked(video);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getItemCount() {

		// With no list, the only possible row is the loading row.
		if (videos == null)
			return (shouldLoadMore) ? 1 : 0;

		return (videos.size() + ((shouldLoadMore) ? 1 : 0));
	}

	@Override
	public int getItemViewType(int position) {
		super.getItemViewType(position);

		// Example: 3 videos with shouldLoadMore true gives 4 rows; positions 0 to 2 are items and
		// position 3 is the loading row. A null list makes every position the loading row.
		if (videos != null && (videos.size() != position))
			return VIEW_ITEM;
		else
			return VIEW_LOAD_MORE;
	}

	public void setItems(ArrayList<VideoModel> videos, Boolean shouldLoadMore) {
		this.videos = videos;
		this.shouldLoadMore = shouldLoadMore;
	}

	private class MyTrailsViewHolder extends RecyclerView.ViewHolder {

		AppCompatTextView tvTitle;
		LinearLayout lytPlayButton;

		public MyTrailsViewHolder(@NonNull View itemView) {
			super(itemView);

			tvTitle = itemView.findViewById(R.id.tv_title);
			lytPlayButton = itemView.findViewById(R.id.lyt_play);
		}
	}
}
