/*
 * Background service that loops one audio resource, chosen by the subclass, and is controlled
 * through start intents. Each onStartCommand call reads the intent action and then starts, pauses,
 * lowers or raises the volume of, or stops the player. The player is created in onCreate and
 * released in onDestroy.
 */
package com.obdavik.tech.general.utils;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;
import android.util.TypedValue;

import com.obdavik.tech.forqanserviceslib.R;

public abstract class BackGroundMusicService extends Service {
    private MediaPlayer player;
    private static boolean isMusicOn = true;

    abstract public int getMusicResource();

    /**
     * Reads the high_volume dimension resource as a float, because MediaPlayer.setVolume takes
     * scalars from 0.0 to 1.0.
     */
    public float getHighVolume()
    {
        TypedValue typedValue = new TypedValue();
        getResources().getValue(R.dimen.high_volume, typedValue, true);

        return typedValue.getFloat();
    }

    public float getLowVolume()
    {
        TypedValue typedValue = new TypedValue();
        getResources().getValue(R.dimen.low_volume, typedValue, true);
        return typedValue.getFloat();
    }

    public void onCreate() {
        Log.i("", "create background music");
        super.onCreate();
        // MediaPlayer.create returns null when the resource cannot be prepared, which is why every
        // later use checks for null.
        player = MediaPlayer.create(this, getMusicResource());
        Log.i("", "start background music");
        if (player != null) {
            player.setVolume(getHighVolume(), getHighVolume());
            player.setLooping(true); // Set looping
        }
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        // Actions are matched by substring in this order, so an action containing several keywords
        // takes the first branch that matches.
        if((intent != null) && (intent.getAction() != null) && (intent.getAction().contains("turn_on")) ) {
            if (player != null) {
                player.start();
            }
        }
        else if((intent != null) && (intent.getAction() != null) && (intent.getAction().contains("turn_off")) ) {
            if (player != null) {
                player.pause();
            }
        }
        else if((intent != null) && (intent.getAction() != null) && (intent.getAction().contains("low_volume")) ) {
            Log.i("", "low_volume = " + getLowVolume());
            if (isMusicOn) {
                if (player != null) {
                    player.setVolume(getLowVolume(), getLowVolume());
                }
            }
        }
        else if((intent != null) && (intent.getAction() != null) && (intent.getAction().contains("high_volume")) ) {
            Log.i("", "high_volume = " + getHighVolume());
            if (isMusicOn) {
                if (player != null) {
                    player.setVolume(getHighVolume(), getHighVolume());
                }
            }
        }
        else if((intent != null) && (intent.getAction() != null) && (intent.getAction().contains("exit")) ) {
            stopSelf();
        }
        else
        {
            if (player != null) {
                player.start();
            }
        }
        // With not-sticky, a service killed by the system is not recreated until it is started
        // again.
        return START_NOT_STICKY;
    }

    public IBinder onUnBind(Intent arg0) {
        return null;
    }

    public void onPause() {

    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
    }

    public void onStop() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    @Override
    public void onLowMemory() {
    }

    @Override
    public void onDestroy() {
        // Stopping and then releasing frees the native player, and setting the field to null turns
        // later commands into no-ops.
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }
}
