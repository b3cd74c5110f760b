/*
 * Lets the user choose one of three music modes (own music, narration, or trail music), saves the
 * choice through PreferenceHelper and reflects it with check icons and the visibility of related
 * controls. Each time the view is created, the saved mode is read back and bound. The list of
 * downloaded non-video media is then rebuilt and shown in a RecyclerView. Tapping a list entry
 * makes it the current trail music, stored in both the fragment and Shared.currentTrailMusic. In
 * own-music mode a button opens the YouTube Music app when it is installed.
 */
package com.teltezo.treadmilltrails.fragments;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltezo.treadmilltrails.R;
import com.teltezo.treadmilltrails.adapters.MyTrailMusicAdapter;
import com.teltezo.treadmilltrails.global.MediaType;
import com.teltezo.treadmilltrails.global.MusicType;
import com.teltezo.treadmilltrails.global.ScreenType;
import com.teltezo.treadmilltrails.global.Shared;
import com.teltezo.treadmilltrails.models.VideoModel;
import com.teltezo.treadmilltrails.utils.PreferenceHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FragMusic extends BaseFragment {

    private View rootView;

    private LinearLayout myMusicLayout;
    private LinearLayout narrationMusicLayout;
    private LinearLayout myTrailMusicLayout;

    private ImageView myMusicImageView;
    private ImageView narrationMusicImageView;
    private ImageView myTrailMusicImageView;

    private ImageView youtubeMusicImageView;
    private TextView youtubeMusicTextView;
    private RecyclerView myTrailMusicRecyclerView;

    /**
     * Filled by getLocalVideos and handed to the adapter; the same list object is cleared and
     * refilled on every refresh rather than replaced.
     */
    List<VideoModel> musics;
    MyTrailMusicAdapter adapter;
    MusicType musicType;
    /**
     * The trail music picked in the list; it stays null until the user taps an entry, and is
     * passed to the adapter so it can mark the selection.
     */
    VideoModel currentMusic;

    public FragMusic() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The inflated view is cached in the field, so lookups and click listeners are set up only
        // once; later calls skip this block but still re-read the mode and reload the list below.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_music, container, false);

            myMusicImageView = rootView.findViewById(R.id.myMusicImageView);
            narrationMusicImageView = rootView.findViewById(R.id.narrationMusicImageView);
            myTrailMusicImageView = rootView.findViewById(R.id.myTrailMusicImageView);

            youtubeMusicImageView = rootView.findViewById(R.id.youtubeMusicImageView);
            youtubeMusicTextView = rootView.findViewById(R.id.youtubeMusicTextView);
            myTrailMusicRecyclerView = rootView.findViewById(R.id.myTrailMusicRecyclerView);


            myMusicLayout = rootView.findViewById(R.id.myMusicLayout);
            myMusicLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMyMusicClicked();
                }
            });
            narrationMusicLayout = rootView.findViewById(R.id.narrationMusicLayout);
            narrationMusicLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onNarrationMusicClicked();
                }
            });
            myTrailMusicLayout = rootView.findViewById(R.id.myTrailMusicLayout);
            myTrailMusicLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMyTrailMusicClicked();
                }
            });

            youtubeMusicImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onYoutubeMusicClicked();
                }
            });
        }


        // Read on every call, including when the cached view is reused, so the check marks always
        // match the stored setting.
        musicType = PreferenceHelper.getMusicSetting(getContext());
        bindMusicType(musicType);
        initData();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle(ScreenType.MY_MUSIC, "My Music");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Because the same view is returned again from onCreateView, it must be detached from its
        // old parent first; adding a view that still has a parent throws IllegalStateException.
        if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    /**
     * Each click handler updates the field and then calls bindMusicType, which both redraws the
     * selection and persists it.
     */
    void onMyMusicClicked() {
        musicType = MusicType.mine;
        bindMusicType(musicType);
    }
    void onNarrationMusicClicked() {
        musicType = MusicType.narration;

        bindMusicType(musicType);
    }
    void onMyTrailMusicClicked() {
        musicType = MusicType.trail;

        bindMusicType(musicType);
    }

    void onYoutubeMusicClicked() {
        if (getContext() == null) return;

        // Only launched after the install check; any exception thrown while starting the app is
        // printed and otherwise ignored.
        if (hasYoutubeMusic()) {
            try {
                startActivity(getContext().getPackageManager().getLaunchIntentForPackage("com.google.android.apps.youtube.music"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            showErrorMessage("YouTube Music is not installed in your Device.", 2);
        }
    }

    /**
     * getPackageInfo throws when the package is not installed; the catch leaves has false, so a
     * missing app or a missing context both give false.
     */
    boolean hasYoutubeMusic() {
        if (getContext() == null) return false;

        boolean has = false;
        try {
            getContext().getPackageManager().getPackageInfo("com.google.android.apps.youtube.music", PackageManager.GET_ACTIVITIES);
            has = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return has;
    }


    /**
     * Order matters: the list must be rebuilt before the adapter is created or refreshed with it.
     */
    public void initData() {
        getLocalVideos();
        setMyTrailMusic();
    }

    void bindMusicType(MusicType musicType) {
        if (getContext() == null) return;

        // Saves the field rather than the parameter; every caller in this class passes the field
        // itself, so the two are the same value.
        PreferenceHelper.saveMusicSetting(getContext(), this.musicType);
        // Each case turns exactly one check icon on; the YouTube controls show only for own music
        // and the trail list shows only for trail music, with everything hidden for narration.
        switch (musicType) {
            case mine :
                myMusicImageView.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.ic_check_on));
                narrationMusicImageView.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.ic_check_off));
                myTrailMusicImageView.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.ic_check_off));

                youtubeMusicImageView.setVisibility(View.VISIBLE);
                youtubeMusicTextView.setVisibility(View.VISIBLE);
                myTrailMusicRecyclerView.setVisibility(View.GONE);
                break;
            case narration :
                myMusicImageView.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.ic_check_off));
                narrationMusicImageView.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.ic_check_on));
                myTrailMusicImageView.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.ic_check_off));

                youtubeMusicImageView.setVisibility(View.GONE);
                youtubeMusicTextView.setVisibility(View.GONE);
                myTrailMusicRecyclerView.setVisibility(View.GONE);
                break;
            case trail :
                myMusicImageView.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.ic_check_off));
                narrationMusicImageView.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.ic_check_off));
                myTrailMusicImageView.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.ic_check_on));

                youtubeMusicImageView.setVisibility(View.GONE);
                youtubeMusicTextView.setVisibility(View.GONE);
                myTrailMusicRecyclerView.setVisibility(View.VISIBLE);
                break;
        }
    }

    void setMyTrailMusic() {
        // The adapter is built once, together with the layout manager; later calls only push the
        // rebuilt list and current selection into it.
        if (adapter == null) {
            adapter = new MyTrailMusicAdapter(getContext(), musics, currentMusic, new MyTrailMusicAdapter.MyTrailMusicListener() {
                @Override
                public void onMyTrailMusicClicked(VideoModel music) {
                    // Records the tap in both places, then rebinds the full list so the previous
                    // and new selections redraw, and shows an informational alert.
                    currentMusic = music;
                    Shared.currentTrailMusic = currentMusic;
                    adapter.setItems(musics, currentMusic);
                    adapter.notifyDataSetChanged();
                    showAlertWithOK(getString(R.string.my_trail_music_message));
                }
            });
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            myTrailMusicRecyclerView.setLayoutManager(linearLayoutManager);
            myTrailMusicRecyclerView.setAdapter(adapter);

        } else {
            adapter.setItems(musics, currentMusic);
            adapter.notifyDataSetChanged();
        }
    }

    void getLocalVideos() {
        // Cleared before filling so repeated onCreateView calls do not add the same entries twice.
        if (musics == null) musics = new ArrayList<>();
        musics.clear();
        VideoModel downloadedVideo;
        // Walks every id from 1 to the stored maximum inclusive; ids with no saved entry come back
        // null and are skipped. For example, with a maximum of 3 and id 2 saved as a video, only
        // ids 1 and 3 are kept.
        for (int id = 1; id <= PreferenceHelper.getDownloadedVideosMaxId(getContext()); id++) {
            downloadedVideo = PreferenceHelper.getVideo(getContext(), String.valueOf(id));
            if (downloadedVideo != null && downloadedVideo.getVideoType() != MediaType.video) musics.add(downloadedVideo);
        }
        // Sorting uses VideoModel's natural ordering, so VideoModel must implement Comparable.
        Collections.sort(musics);
    }
}
