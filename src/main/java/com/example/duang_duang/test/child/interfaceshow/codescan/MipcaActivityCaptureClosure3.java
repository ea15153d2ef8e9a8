/*
 * Completion listener for a MediaPlayer that rewinds the finished player to position zero, so a
 * later start plays it from the beginning.
 */
package com.example.duang_duang.test.child.interfaceshow.codescan;

import android.media.MediaPlayer;

public class MipcaActivityCaptureClosure3 implements MediaPlayer.OnCompletionListener {
    private final MipcaActivityCapture activity;

    /**
     * Keeps the given capture activity for as long as this listener lives.
     */
    public MipcaActivityCaptureClosure3(MipcaActivityCapture activity) {
        this.activity = activity;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // rewind so the sound can be played again
        mediaPlayer.seekTo(0);
    }
}
