/*
 * Wraps a MediaPlayer in a state machine over the STATE_ values and turns its callbacks into
 * messages sent to the given Handler. The MediaPlayer is made lazily; setDataSource and play drive
 * it from idle through initialized, preparing and prepared to started, and a play or seek asked
 * for while preparing is stored and carried out in onPrepared. While started, a self-posting task
 * sends the position every 500 ms. A buffering start arms a 15-second timer that sends 309, after
 * which onBufferTimeout ends the video with 303 and 302. The state field, the stored source and
 * the two posted tasks are shared by every call and callback.
 */
package com.ss.android.article.base.feature.video;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.ss.android.common.util.Logger;

/**
 * Android's MediaPlayer behind the controller's messages: 108 duration and 109 position (Integer in
 * obj), 301 buffered percent, 302 completion, 303 error (what, extra), 304 info (what, extra), 305
 * prepared, 306 seek done, 309 buffering took too long.
 */
public class VideoPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnSeekCompleteListener {
    private static final String TAG = "VideoPlayer";

    static final int STATE_INITIALIZED = 201;
    static final int STATE_PREPARING = 202;
    static final int STATE_ERROR = 203;
    static final int STATE_PREPARED = 205;
    static final int STATE_STARTED = 206;
    static final int STATE_PAUSED = 207;
    static final int STATE_COMPLETED = 208;
    /** Nothing loaded: new, stopped or reset. */
    static final int STATE_IDLE = 209;
    /**
     * RELEASED differs from IDLE in that the MediaPlayer is gone; play then rebuilds it from
     * dataSource.
     */
    static final int STATE_RELEASED = 210;

    /** Buffering longer than this ends the video with an error. */
    private static final long BUFFER_TIMEOUT = 15000L;
    private static final long POSITION_INTERVAL = 500L;
    private static final int ERROR_BUFFER_TIMEOUT = -110;

    private final Handler handler;
    private MediaPlayer mediaPlayer;
    private int state = STATE_IDLE;
    private String dataSource;
    private SurfaceHolder display;
    /**
     * startWhenPrepared and seekWhenPrepared hold a play request made during preparation; a seek
     * value of 0 or less means no seek.
     */
    private boolean startWhenPrepared;
    private int seekWhenPrepared = -1;
    /**
     * True between MEDIA_INFO_BUFFERING_START and BUFFERING_END; both the timeout task and
     * onBufferTimeout check it.
     */
    private boolean buffering;

    private final Runnable positionTask = new Runnable() {
        @Override
        public void run() {
            // The task reposts itself only while started, so leaving that state ends the chain.
            if (state == STATE_STARTED && mediaPlayer != null) {
                send(109, mediaPlayer.getCurrentPosition());
                handler.postDelayed(this, POSITION_INTERVAL);
            }
        }
    };

    private final Runnable bufferTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (buffering) {
                handler.sendEmptyMessage(309);
            }
        }
    };

    public VideoPlayer(Handler handler) {
        this.handler = handler;
    }

    /**
     * The value is boxed into msg.obj, as messages 108, 109 and 301 carry it.
     */
    private void send(int what, int value) {
        handler.obtainMessage(what, Integer.valueOf(value)).sendToTarget();
    }

    /**
     * Also registers this object for all six callbacks and applies a display set while no player
     * existed; a new player starts at STATE_IDLE.
     */
    private MediaPlayer player() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnInfoListener(this);
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnSeekCompleteListener(this);
            if (display != null) {
                mediaPlayer.setDisplay(display);
            }
            state = STATE_IDLE;
        }
        return mediaPlayer;
    }

    public void setDataSource(String url) {
        dataSource = url;
        // A null or empty url is remembered but loads nothing, and the state is left as it was.
        if (url == null || url.length() == 0) {
            return;
        }
        try {
            MediaPlayer mp = player();
            // MediaPlayer accepts a data source only in its idle state, so any other state is
            // reset first.
            if (state != STATE_IDLE) {
                mp.reset();
                state = STATE_IDLE;
            }
            mp.setDataSource(url);
            state = STATE_INITIALIZED;
        } catch (Exception e) {
            Logger.e(TAG, "setDataSource failed: " + e);
            state = STATE_ERROR;
            // The failure is sent with the same shape as a player error: 303 with
            // MEDIA_ERROR_UNKNOWN and extra 0.
            handler.obtainMessage(303, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0).sendToTarget();
        }
    }

    public void setDisplay(SurfaceHolder holder) {
        display = holder;
        // A released player is not touched; the holder stays in display and player() applies it to
        // the next MediaPlayer.
        if (mediaPlayer != null && state != STATE_RELEASED) {
            try {
                mediaPlayer.setDisplay(holder);
            } catch (Exception e) {
                Logger.w(TAG, "setDisplay failed: " + e);
            }
        }
    }

    /**
     * start is true for the first start of the loaded source; position, when positive, is where
     * playback begins.
     */
    public void play(boolean start, int position) {
        // With no player, or after release, the player is rebuilt from the stored url, which
        // leaves INITIALIZED (or ERROR) for the switch below.
        if (mediaPlayer == null || state == STATE_RELEASED) {
            if (dataSource == null) {
                return;
            }
            setDataSource(dataSource);
        }
        switch (state) {
            // A live player in IDLE, after stop or reset, needs its source set again before it can
            // prepare.
            case STATE_IDLE:
                if (dataSource == null) {
                    return;
                }
                setDataSource(dataSource);
                prepare(position);
                break;
            case STATE_INITIALIZED:
                prepare(position);
                break;
            // The request replaces any earlier one and is carried out by onPrepared.
            case STATE_PREPARING:
                startWhenPrepared = true;
                seekWhenPrepared = position;
                break;
            case STATE_PREPARED:
            case STATE_PAUSED:
            case STATE_COMPLETED:
                // Only a positive position seeks; otherwise playback goes on from where the player
                // is, and MediaPlayer restarts from the beginning after completion.
                if (position > 0) {
                    mediaPlayer.seekTo(position);
                }
                startPlayback();
                break;
            // STARTED, ERROR and RELEASED ignore the call.
            default:
                break;
        }
    }

    /**
     * prepareAsync returns at once; onPrepared later applies the stored seek and starts.
     */
    private void prepare(int position) {
        startWhenPrepared = true;
        seekWhenPrepared = position;
        state = STATE_PREPARING;
        try {
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Logger.e(TAG, "prepare failed: " + e);
            state = STATE_ERROR;
            handler.obtainMessage(303, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0).sendToTarget();
        }
    }

    private void startPlayback() {
        mediaPlayer.start();
        state = STATE_STARTED;
        // Removing first keeps a single position chain, and posting at once sends the first 109
        // without a 500 ms wait.
        handler.removeCallbacks(positionTask);
        handler.post(positionTask);
    }

    public void pause() {
        // Cleared even when not started, so a pause during preparation cancels the start
        // onPrepared would make.
        startWhenPrepared = false;
        if (state == STATE_STARTED) {
            mediaPlayer.pause();
            state = STATE_PAUSED;
            // One last position is sent because the periodic task stops here.
            send(109, mediaPlayer.getCurrentPosition());
        }
        handler.removeCallbacks(positionTask);
    }

    public void seekTo(int position) {
        if (isPrepared()) {
            mediaPlayer.seekTo(position);
        } else if (state == STATE_PREPARING) {
            seekWhenPrepared = position;
        }
    }

    public void stop() {
        clearTasks();
        if (mediaPlayer != null && state != STATE_RELEASED) {
            try {
                // MediaPlayer.stop is valid only once prepared, so it is called only then, before
                // the reset.
                if (isPrepared()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.reset();
            } catch (Exception e) {
                Logger.w(TAG, "stop failed: " + e);
            }
            // State becomes IDLE even when stop or reset threw.
            state = STATE_IDLE;
        }
    }

    public void reset() {
        clearTasks();
        if (mediaPlayer != null && state != STATE_RELEASED) {
            mediaPlayer.reset();
            state = STATE_IDLE;
        }
    }

    public void release() {
        clearTasks();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Set even when no player existed, so a later play rebuilds the player from dataSource.
        state = STATE_RELEASED;
    }

    /**
     * Used by stop, reset, release and onError: it cancels a pending start and both posted tasks.
     */
    private void clearTasks() {
        startWhenPrepared = false;
        buffering = false;
        handler.removeCallbacks(positionTask);
        handler.removeCallbacks(bufferTimeoutTask);
    }

    /** Buffering did not end in time: the video ends with an error. */
    public void onBufferTimeout() {
        // Returns when buffering already ended after 309 was sent.
        if (!buffering) {
            return;
        }
        buffering = false;
        handler.removeCallbacks(positionTask);
        state = STATE_ERROR;
        // The error comes before the completion, the same order MediaPlayer follows after onError
        // returns false.
        handler.obtainMessage(303, ERROR_BUFFER_TIMEOUT, 0).sendToTarget();
        handler.sendEmptyMessage(302);
    }

    public int getState() {
        return state;
    }

    public boolean isPlaying() {
        return state == STATE_STARTED;
    }

    public boolean isPaused() {
        return state == STATE_PAUSED;
    }

    /**
     * The states in which MediaPlayer accepts seekTo and stop.
     */
    public boolean isPrepared() {
        return state == STATE_PREPARED || state == STATE_STARTED || state == STATE_PAUSED
                || state == STATE_COMPLETED;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        state = STATE_PREPARED;
        handler.sendEmptyMessage(305);
        send(108, mp.getDuration());
        if (startWhenPrepared) {
            startWhenPrepared = false;
            // The seek is made before start; a stored value of 0 or -1 starts where the player is.
            if (seekWhenPrepared > 0) {
                mp.seekTo(seekWhenPrepared);
            }
            seekWhenPrepared = -1;
            startPlayback();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        handler.removeCallbacks(positionTask);
        // An error state is kept, so getState still shows the error after the completion that
        // follows it.
        if (state != STATE_ERROR) {
            state = STATE_COMPLETED;
        }
        handler.sendEmptyMessage(302);
    }

    /** Returns false, so the player goes on to the completion that ends the video. */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        state = STATE_ERROR;
        // clearTasks also clears startWhenPrepared, so a later onPrepared will not start playback.
        clearTasks();
        handler.obtainMessage(303, what, extra).sendToTarget();
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Each buffering start restarts the 15-second timer, and a buffering end cancels it; every
        // info is still sent on as 304.
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            buffering = true;
            handler.removeCallbacks(bufferTimeoutTask);
            handler.postDelayed(bufferTimeoutTask, BUFFER_TIMEOUT);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            buffering = false;
            handler.removeCallbacks(bufferTimeoutTask);
        }
        handler.obtainMessage(304, what, extra).sendToTarget();
        // Returning true tells MediaPlayer that the info was handled.
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        send(301, percent);
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        handler.sendEmptyMessage(306);
        // After a seek during playback the new position is sent at once instead of waiting up to
        // 500 ms.
        if (state == STATE_STARTED) {
            send(109, mp.getCurrentPosition());
        }
    }
}
