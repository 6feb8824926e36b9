/*
 * A singleton wrapper over the system AudioManager for the music stream and ringer mode.
 * CloseVolume saves the current music level in volumeNum and mutes the stream. OpenVolume later
 * restores that level, or a default of 40% of the maximum when nothing nonzero was saved. The
 * saved level lives only in this instance, so both calls have to go through the object returned by
 * getInstance.
 */
package com.dordario.manager;

import android.content.Context;
import android.media.AudioManager;

public class VolumeManager {
    protected AudioManager mAudioManager;
    public static VolumeManager manager;
    private Context context;
    private int volumeNum;
    private VolumeManager(Context context){
        this.context=context;
        this.mAudioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);

    }
    /**
     * Only the first caller's context builds the instance, and later arguments are ignored.
     */
    public static VolumeManager getInstance(Context context){
        if(manager==null){
            synchronized (VolumeManager.class){
                if(manager==null){
                    manager=new VolumeManager(context);
                }
            }
        }
        return manager;
    }


    public int getVolumeCount(){
        return mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public int getVolumeModel(){
        // Stays -1 if the ringer mode matches none of the three cases; otherwise the mode passes
        // through unchanged.
        int volumeModel=-1;
        switch (mAudioManager.getRingerMode()){
            case AudioManager.RINGER_MODE_NORMAL:
                volumeModel=AudioManager.RINGER_MODE_NORMAL;
                break;
            case AudioManager.RINGER_MODE_SILENT:
                volumeModel=AudioManager.RINGER_MODE_SILENT;
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                volumeModel=AudioManager.RINGER_MODE_VIBRATE;
                break;
        }
        return volumeModel;
    }

    /**
     * At volume 0 the level kept by CloseVolume is restored, or with none the music stream is set
     * to 40% of its maximum, truncated, e.g. max 15 gives 6; otherwise the current level is written
     * back. Flag 0 shows no UI.
     */
    public void OpenVolume(){
            int current=mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            // A nonzero current level replaces the saved one, so calling this without a prior
            // close just writes the current level back.
            if (current!=0){
                volumeNum=current;
            }
            if (volumeNum==0){
                int maxVolume=mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                int cuVolume=(int)(maxVolume*0.4);
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,cuVolume,0);
            }else {
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,volumeNum,0);
            }
    }

    public void CloseVolume(){
        volumeNum=mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Saving before muting is what lets OpenVolume restore the level. If the stream is already
        // muted, 0 is saved, and OpenVolume then falls back to the 40% default.
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,0,0);
    }

}
