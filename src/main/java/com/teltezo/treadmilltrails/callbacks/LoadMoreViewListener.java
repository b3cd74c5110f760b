/*
 * One callback, fired when the load-more view has been viewed.
 */
package com.teltezo.treadmilltrails.callbacks;

public interface LoadMoreViewListener {
    void onLoadMoreViewViewed();
}
