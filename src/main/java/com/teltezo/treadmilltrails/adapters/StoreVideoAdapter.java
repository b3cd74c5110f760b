/*
 * Shows store items with a title, a description, a purchase button and a preview button, plus an
 * optional trailing loading row that asks its listener for more when it is bound. The purchase
 * button depends on state: downloaded items offer delete, purchased ones restore, and others a buy
 * label priced from their billing product details when present. Share, purchase and preview taps
 * all pass the item's VideoModel to one ItemClickListener, which decides what to do. setItems
 * swaps the list and the load-more flag without redrawing.
 */
package com.teltezo.treadmilltrails.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.ProductDetails;
import com.teltezo.treadmilltrails.R;
import com.teltezo.treadmilltrails.callbacks.ItemClickListener;
import com.teltezo.treadmilltrails.callbacks.LoadMoreViewListener;
import com.teltezo.treadmilltrails.global.MediaType;
import com.teltezo.treadmilltrails.models.VideoModel;

import java.util.ArrayList;

public class StoreVideoAdapter extends RecyclerView.Adapter {

	private Context context;
	private ArrayList<VideoModel> videos;
	private Boolean shouldLoadMore = true;
	private ItemClickListener listener;
	private LoadMoreViewListener loadMoreListener;
	final int VIEW_ITEM = 1;
	final int VIEW_LOAD_MORE = 2;
	private LayoutInflater inflater;

	public StoreVideoAdapter(Context context, ArrayList<VideoModel> videos, Boolean shouldLoadMore, ItemClickListener listener, LoadMoreViewListener loadMoreListener) {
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

		return new StoreVideoViewHolder(inflater.inflate(R.layout.item_store_video, viewGroup, false));
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {

		int viewType = getItemViewType(position);

		// Binding the loading row signals the listener so the next page can be fetched; it may
		// fire again on each rebind.
		if (viewType == VIEW_LOAD_MORE) {

			if (loadMoreListener != null)
				loadMoreListener.onLoadMoreViewViewed();

		} else {
			// Only item binding is guarded; an exception there is printed and the row keeps
			// whatever it showed before.
			try {
				StoreVideoViewHolder holder = (StoreVideoViewHolder) viewHolder;
				final VideoModel video = videos.get(position);
				holder.tvTitle.setText(video.getVideoTitle());


				ProductDetails productDetails = video.getProductDetails();

				// Without a description the row falls back to fixed English text rather than a
				// string resource.
				if (video.getVideoDescription() != null)
					holder.tvDescription.setText(video.getVideoDescription());
				else
					holder.tvDescription.setText("Walk, run or cycle through parts of 20 trails, from mountains to beaches, parks and gardens. Happy Trails!");


				// Example: purchased and downloaded shows delete on the ghost colour; purchased
				// but not downloaded shows restore on the progress colour; downloaded alone also
				// takes the delete branch.
				if (video.getIsPurchased() || video.getIsDownloaded()) {
					holder.tvPurchase.setText((video.getIsDownloaded()) ? R.string.delete : R.string.restore);

					// API 23 and later use the theme-aware getColor; older versions use the
					// overload without a theme.
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
						holder.lytPurchaseButton.setBackgroundColor(context.getResources().getColor((!video.getIsDownloaded()) ? R.color.colorProgress : R.color.colorGhost, context.getTheme()));
					} else {
						holder.lytPurchaseButton.setBackgroundColor(context.getResources().getColor((!video.getIsDownloaded()) ? R.color.colorProgress : R.color.colorGhost));
					}

				} else {
					// The price is the one-time offer's formatted price, put into the buy_for
					// string; without product details or that offer the label is a fixed dollar
					// text.
					if (productDetails != null && video.getProductDetails().getOneTimePurchaseOfferDetails() != null)
						holder.tvPurchase.setText(String.format(context.getText(R.string.buy_for).toString(), video.getProductDetails().getOneTimePurchaseOfferDetails().getFormattedPrice()));
					else
						holder.tvPurchase.setText("Buy for $0.99");

					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
						holder.lytPurchaseButton.setBackgroundColor(context.getResources().getColor(R.color.colorBlueDark, context.getTheme()));
					} else {
						holder.lytPurchaseButton.setBackgroundColor(context.getResources().getColor(R.color.colorBlueDark));
					}
				}

				// Any type other than video is shown with the ear icon and the listen label.
				if (video.getVideoType() == MediaType.video) {
					holder.ivPreview.setImageResource(R.mipmap.ic_eye);
					holder.tvPreview.setText(R.string.preview);
				} else {
					holder.ivPreview.setImageResource(R.mipmap.ic_ear);
					holder.tvPreview.setText(R.string.listen);
				}

				// Listeners are set on every bind so that a recycled row reports its current item,
				// not a previous one.
				holder.lytShareButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						listener.onShareButtonClicked(video);
					}
				});

				holder.lytPurchaseButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						listener.onPurchaseButtonClicked(video);
					}
				});

				holder.lytPreviewButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						listener.onPreviewButtonClicked(video);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public int getItemCount() {
		// The list size plus one loading row when shouldLoadMore is true; the list must be
		// non-null here.
		return (videos.size() + ((shouldLoadMore) ? 1 : 0));
	}

	@Override
	public int getItemViewType(int position) {
		super.getItemViewType(position);

		// Positions at or past the list size are the loading row; with 5 items and loading on,
		// position 5 is that row.
		if (position < videos.size())
			return VIEW_ITEM;
		else
			return VIEW_LOAD_MORE;
	}

	public void setItems(ArrayList<VideoModel> videos, Boolean shouldLoadMore) {
		this.videos = videos;
		this.shouldLoadMore = shouldLoadMore;
	}

	private class StoreVideoViewHolder extends RecyclerView.ViewHolder {

		AppCompatTextView tvTitle;
		AppCompatTextView tvDescription;
		AppCompatTextView tvPurchase;
		AppCompatTextView tvPreview;
		LinearLayout lytPreviewButton;
		LinearLayout lytPurchaseButton;
		LinearLayout lytShareButton;
		ImageView ivPreview;

		public StoreVideoViewHolder(@NonNull View itemView) {
			super(itemView);

			tvTitle = itemView.findViewById(R.id.tv_title);
			tvDescription = itemView.findViewById(R.id.tv_description);
			lytPreviewButton = itemView.findViewById(R.id.lyt_preview);
			lytPurchaseButton = itemView.findViewById(R.id.lyt_purchase);
			lytShareButton = itemView.findViewById(R.id.lyt_share);
			tvPurchase = itemView.findViewById(R.id.tvPurchase);
			ivPreview = itemView.findViewById(R.id.iv_preview);
			tvPreview = itemView.findViewById(R.id.tv_preview);
		}
	}
}
