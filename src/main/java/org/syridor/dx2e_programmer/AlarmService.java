/*
 * Plays a looping alarm sound from a bundled raw resource inside a bound service. Clients bind,
 * get the service object through LocalBinder, then call playAlarm to start or unmute the sound and
 * silentAlarm to mute it without stopping it. Each of these two calls runs on a new short-lived
 * thread. The one MediaPlayer is created in onCreate and is stopped and released in onDestroy.
 */
package org.syridor.dx2e_programmer;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;

import org.syridor.dx2e_programmer.dx2eutils.Log;

/**
 * Used for playing alarms.
 */
public class AlarmService extends Service implements MediaPlayer.OnPreparedListener
{

    /**
     * Shared by the playAlarm and silentAlarm worker threads; the field still holds the player
     * after onDestroy releases it.
     */
    public MediaPlayer mMediaPlayer;
    public Uri uri;
    IBinder mBinder = new LocalBinder();

    @Override
    public void onCreate()
    {
        super.onCreate();
        if (mMediaPlayer == null)
        {
            mMediaPlayer = MediaPlayer.create(this, R.raw.smoke_detector);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Log.v("onStartCommand", "onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Gives same-process clients a direct reference to this service.
     */
    public class LocalBinder extends Binder
    {
        public AlarmService getAlarmServiceInstance()
        {
            return AlarmService.this;
        }
    }

    public void playAlarm()
    {
        new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    // If the player is not playing, it starts looping at full volume. If it is
                    // already playing, for example after a silentAlarm mute, only the volume is
                    // restored, so the sound does not restart.
                    if (mMediaPlayer != null && !mMediaPlayer.isPlaying())
                    {
                        mMediaPlayer.start();
                        mMediaPlayer.setLooping(true);
                        mMediaPlayer.setVolume(1, 1);
                    }
                    else if (mMediaPlayer != null && mMediaPlayer.isPlaying())
                    {
                        mMediaPlayer.setVolume(1, 1);
                    }
                }
                catch (IllegalStateException e)
                {

                }
            }
        }).start();

    }

    public void silentAlarm()
    {
        new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    if (mMediaPlayer != null && mMediaPlayer.isPlaying())
                    {
                        try
                        {
                            mMediaPlayer.setVolume(0, 0);
                            Thread.sleep(1000);
                        }
                        catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }
                        // The mute is set both before and after a one-second pause on this worker
                        // thread. Playback goes on silently, so playAlarm can restore it by volume
                        // alone.
                        mMediaPlayer.setVolume(0, 0);
                    }
                }
                catch (IllegalStateException e)
                {

                }
            }
        }).start();
    }

    public void stopService()
    {
        stopSelf();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Log.v("AudioPlayService", "onDestroy");
        // Stops playback if it is running, then frees the player.
        if (mMediaPlayer != null)
        {
            if (mMediaPlayer.isPlaying())
                mMediaPlayer.stop();
            mMediaPlayer.release();
        }
    }

    @Override
    public IBinder onBind(Intent intent)
    {

        return mBinder;
    }

    @Override
    public void onPrepared(MediaPlayer mp)
    {
        mMediaPlayer.start();

    }

}
