/*
 * Lists music tracks by title and shows a check icon on the track whose video id equals the
 * current one; tapping a row passes its VideoModel to the listener. The list and the current track
 * are plain fields replaced together by setItems, which leaves redrawing to the caller.
 */
package com.teltezo.treadmilltrails.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.teltezo.treadmilltrails.R;
import com.teltezo.treadmilltrails.customs.CFTextView;
import com.teltezo.treadmilltrails.models.VideoModel;

import java.util.List;

public class MyTrailMusicAdapter extends RecyclerView.Adapter {

    Context context;
    List<VideoModel> musics;
    /**
     * Compared by video id, so its id must be non-null when it is set; null means no row is
     * checked.
     */
    VideoModel currentMusic;
    LayoutInflater inflater;
    MyTrailMusicListener listener;

    public MyTrailMusicAdapter(Context context, List<VideoModel> soundTracks, VideoModel currentMusic, MyTrailMusicListener listener) {
        this.context = context;
        this.musics = soundTracks;
        this.currentMusic = currentMusic;
        this.listener = listener;
        this.inflater = LayoutInflater.from(context);
    }

    public interface MyTrailMusicListener {
        void onMyTrailMusicClicked(VideoModel video);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = inflater.inflate(R.layout.item_my_trail_music, viewGroup, false);
        return new MyTrailMusicViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        final MyTrailMusicViewHolder holder = (MyTrailMusicViewHolder) viewHolder;
        final VideoModel music = musics.get(i);

        // A null title leaves whatever text the recycled row had.
        if (music.getVideoTitle() != null)
            holder.musicTitleTextView.setText(music.getVideoTitle());

        // INVISIBLE rather than GONE keeps the icon's space in the row whether it is checked or
        // not.
        if (currentMusic != null && currentMusic.getVideoId().equals(music.getVideoId()))
            holder.checkIconImageView.setVisibility(View.VISIBLE);
        else
            holder.checkIconImageView.setVisibility(View.INVISIBLE);

        // The click only reports the track; the adapter does not move the check itself on a tap.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (listener != null)
                    listener.onMyTrailMusicClicked(music);
            }
        });

    }

    @Override
    public int getItemCount() {
        // The list must be non-null; there is no null guard here, unlike FilterAdapter.
        return musics.size();
    }

    /**
     * Replaces both values at once; rows already bound keep their old state until they are bound
     * again.
     */
    public void setItems(List<VideoModel> soundTracks, VideoModel currentMusic) {
        this.musics = soundTracks;
        this.currentMusic = currentMusic;
    }

    public class MyTrailMusicViewHolder extends RecyclerView.ViewHolder {

        CFTextView musicTitleTextView;
        ImageView checkIconImageView;

        public MyTrailMusicViewHolder(@NonNull View itemView) {
            super(itemView);

            musicTitleTextView = itemView.findViewById(R.id.musicTitleTextView);
            checkIconImageView = itemView.findViewById(R.id.checkIconImageView);
        }
    }
}
