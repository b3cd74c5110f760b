/*
 * Plays one video model from the intent, and uses the intent's screen type and music type to
 * decide what is heard and where the user goes next. onCreate reads the extras, wires the
 * VideoView's prepared and completion listeners and sets up the sound. It then starts the clip
 * from its local file or its preview URL. Trail music runs in a second, looping MediaPlayer built
 * from Shared.currentTrailMusic and held in trailMusicPlayer until onDestroy releases it. On
 * completion, Shared.firstLoad and the screen type choose between opening Home, posting an event
 * and just finishing.
 */
package com.teltezo.treadmilltrails.activities;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.MediaController;
import android.widget.VideoView;

import com.teltezo.treadmilltrails.R;
import com.teltezo.treadmilltrails.global.EventBusLiveDataType;
import com.teltezo.treadmilltrails.global.MusicType;
import com.teltezo.treadmilltrails.global.ScreenType;
import com.teltezo.treadmilltrails.global.Shared;
import com.teltezo.treadmilltrails.models.EventBusLiveDataModel;
import com.teltezo.treadmilltrails.models.EventBusViewModel;
import com.teltezo.treadmilltrails.models.SimpleVideoModel;
import com.teltezo.treadmilltrails.utils.MediaPlayerHelper;

/**
 * Plays one clip: a bundled or downloaded file, or a store preview from the server. From My Trails
 * the music setting decides what is heard with it.
 */
public class MediaPlayerActivity extends BaseActivity {

    VideoView videoView;
    /**
     * Null unless playTrailMusic ran. It stays set even when preparing failed, and onDestroy
     * releases whatever is there.
     */
    MediaPlayer trailMusicPlayer;
    ScreenType screenType;
    MusicType musicType;

    @Override
    public void onPermissionsGranted(int requestCode) {

    }

    @Override
    public void onNoPermissionsGranted(int requestCode) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_player);

        SimpleVideoModel video = (SimpleVideoModel) getIntent().getSerializableExtra("video");
        // A missing extra counts as HOME, and onPlaybackCompleted acts on that value.
        screenType = ScreenType.fromId(getIntent().getIntExtra("ScreenType", ScreenType.HOME.id()));
        // Without a setting the clip keeps its own sound.
        musicType = MusicType.fromId(getIntent().getIntExtra("MusicType", MusicType.narration.id()));

        videoView = findViewById(R.id.videoView);
        videoView.setMediaController(new MediaController(this));
        // Runs once VideoView's own player is ready, because the volume can only be set on that
        // player. For mine and trail the clip itself is made silent.
        videoView.setOnPreparedListener(mediaPlayer -> {
            if (musicType == MusicType.mine || musicType == MusicType.trail) {
                mediaPlayer.setVolume(0f, 0f);
            }
        });
        videoView.setOnCompletionListener(mediaPlayer -> onPlaybackCompleted());

        // If trail is chosen but Shared.currentTrailMusic is null, nothing extra plays and the
        // clip is still muted. Mine starts nothing here.
        if (musicType == MusicType.narration) {
            new MediaPlayerHelper().unmute(this);
        } else if (musicType == MusicType.trail && Shared.currentTrailMusic != null) {
            playTrailMusic(Shared.currentTrailMusic.getLocalUrl());
        }

        // TextUtils.isEmpty is true for null as well as "", so a clip that was never downloaded
        // streams its preview URL instead.
        String url = TextUtils.isEmpty(video.getLocalUrl()) ? video.getVideoPreviewUrl() : video.getLocalUrl();
        videoView.setVideoPath(url);
        videoView.start();
    }

    /**
     * prepare() is synchronous and is called from onCreate, so the main thread waits until the
     * file is ready. Any failure is only logged, and the clip plays on.
     */
    void playTrailMusic(String path) {
        try {
            trailMusicPlayer = new MediaPlayer();
            trailMusicPlayer.setDataSource(path);
            trailMusicPlayer.setLooping(true);
            trailMusicPlayer.prepare();
            trailMusicPlayer.start();
        } catch (Exception e) {
            Log.e("MediaPlayerActivity", "Trail music can't be played: " + e.getMessage());
        }
    }

    /**
     * The first-launch clip leads on to Home; a My Trails clip tells the event bus it was watched.
     */
    void onPlaybackCompleted() {
        // firstLoad is cleared before Home opens, so a later HOME clip just finishes instead of
        // leading to Home again.
        if (screenType == ScreenType.HOME && Shared.firstLoad) {
            Shared.firstLoad = false;
            startActivity(new Intent(this, HomeActivity.class));
        } else if (screenType == ScreenType.MY_TRAILS) {
            EventBusLiveDataModel event = new EventBusLiveDataModel();
            event.setType(EventBusLiveDataType.completedVideoPlayback);
            EventBusViewModel.newInstance().setEventBusValue(event);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (trailMusicPlayer != null) {
            trailMusicPlayer.release();
            trailMusicPlayer = null;
        }
    }
}
