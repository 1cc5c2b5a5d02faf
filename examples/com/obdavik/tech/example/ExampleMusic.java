package com.obdavik.tech.example;

import com.obdavik.tech.general.utils.BackGroundMusicService;

/**
 * An app's background music: one looping track.
 */
public class ExampleMusic extends BackGroundMusicService {
    @Override
    public int getMusicResource() {
        return com.obdavik.tech.forqanserviceslib.R.raw.fireworks;
    }
}
