/*
 * Stand-in for ExoPlayer 2's StyledPlayerView: a plain View that holds its player. With no
 * decoders there are no frames to show, so it draws only its background.
 */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.exoplayer2.Player;

public class StyledPlayerView extends View {
    private Player player;

    public StyledPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPlayer(Player player) {
        this.player = player;
    }
}
