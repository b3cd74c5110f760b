/*
 * Callbacks for six per-item button actions (preview, purchase, download, delete, play and share),
 * each receiving the VideoModel of the item whose button was pressed.
 */
package com.teltezo.treadmilltrails.callbacks;

import com.teltezo.treadmilltrails.models.VideoModel;

public interface ItemClickListener {
    void onPreviewButtonClicked(VideoModel videoModel);

    void onPurchaseButtonClicked(VideoModel videoModel);

    void onDownloadButtonClicked(VideoModel videoModel);

    void onDeleteButtonClicked(VideoModel videoModel);

    void onPlayButtonClicked(VideoModel videoModel);

    void onShareButtonClicked(VideoModel videoModel);
}
