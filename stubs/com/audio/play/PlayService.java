// Stand-in for the audio player library's PlayService (com.audio.play; the library is not served):
// a bound service playing a list of Music tracks one after another with MediaPlayer.
package com.audio.play;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

public class PlayService extends Service implements MediaPlayer.OnCompletionListener {
    public interface OnPlayListener {
        void onPlay(Music music);

        void onStop();

        void onComplete(Music music);
    }

    public class PlayBinder extends Binder {
        public PlayService getService() {
            return PlayService.this;
        }
    }

    private final PlayBinder binder = new PlayBinder();
    private final List<Music> musicList = new ArrayList<>();
    private MediaPlayer player;
    private int index;
    private OnPlayListener playListener;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void setPlayListener(OnPlayListener listener) {
        playListener = listener;
    }

    public void setMusicList(List<Music> musics) {
        musicList.clear();
        if (musics != null) {
            musicList.addAll(musics);
        }
        index = 0;
    }

    public List<Music> getMusicList() {
        return musicList;
    }

    /** Plays the current track of the list from its start. */
    public void play() {
        if (musicList.isEmpty()) {
            return;
        }
        stop();
        Music music = musicList.get(index);
        player = new MediaPlayer();
        player.setOnCompletionListener(this);
        try {
            player.setDataSource(music.getPath());
            player.prepare();
            player.start();
            if (playListener != null) {
                playListener.onPlay(music);
            }
        } catch (Exception e) {
            releasePlayer();
        }
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public void stop() {
        if (player != null) {
            releasePlayer();
            if (playListener != null) {
                playListener.onStop();
            }
        }
    }

    private void releasePlayer() {
        if (player != null) {
            try {
                player.stop();
            } catch (IllegalStateException e) {
                // never started
            }
            player.release();
            player = null;
        }
    }

    public void release() {
        releasePlayer();
        musicList.clear();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Music done = musicList.isEmpty() ? null : musicList.get(index);
        releasePlayer();
        if (playListener != null && done != null) {
            playListener.onComplete(done);
        }
        if (index + 1 < musicList.size()) {
            index++;
            play();
        }
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }
}
