/*
 * Tests two abstract base classes through minimal subclasses. One is a splash activity that shows
 * a logo and a running loading animation, then calls OnLoadComplete once its loading delay has
 * passed. The other is a background music service whose onStartCommand maps intent actions to
 * playing, pausing, volume and stopping. The looper clock is advanced by hand, so the 3000 ms
 * delay is checked just before and at its end.
 */
package com.obdavik.tech.general.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obdavik.tech.Singletons;
import com.obdavik.tech.forqanserviceslib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class SplashAndMusicTest {

    public static class Splash extends SplashScreenAbs {
        /**
         * Counts OnLoadComplete calls, so the test sees whether the delay fired and how often.
         */
        int m_loadCompleteCalls;

        @Override
        public void OnLoadComplete() {
            m_loadCompleteCalls++;
        }

        @Override
        public int GetOrientation() {
            return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }

        @Override
        public int GetLoadingDelay() {
            // The test idles 2900 ms and then 100 ms more, so completion is checked on both sides
            // of this 3000 ms boundary.
            return 3000;
        }
    }

    public static class Music extends BackGroundMusicService {
        @Override
        public int getMusicResource() {
            return R.raw.fireworks;
        }
    }

    @Before
    public void setUp() throws Exception {
        Singletons.reset();
    }

    @Test
    public void splashShowsLogoAndLoadingThenCompletesAfterTheDelay() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        RelativeLayout layout = splash.findViewById(R.id.splash_layout);
        assertEquals(2, layout.getChildCount());
        // Child 1 is the loading image; its background animation must already be running after
        // setup.
        ImageView loading = (ImageView) layout.getChildAt(1);
        assertTrue(((AnimationDrawable) loading.getBackground()).isRunning());

        ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
        assertEquals(0, splash.m_loadCompleteCalls);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(1, splash.m_loadCompleteCalls);

        // A splash left before its delay ends does not complete.
        ActivityController<Splash> left = Robolectric.buildActivity(Splash.class).setup();
        // The whole lifecycle is run down to destroy before the looper moves, so the pending delay
        // elapses with no live activity.
        left.pause().stop().destroy();
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        assertEquals(0, left.get().m_loadCompleteCalls);
    }

    @Test
    public void musicFollowsTheActionsOfItsIntents() {
        // Every data source reports a 1000 ms duration, so the shadow player can be prepared and
        // started.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Music music = Robolectric.buildService(Music.class).create().get();
        // The player is read from the private field "player" by reflection, so renaming that field
        // breaks this test.
        MediaPlayer player = (MediaPlayer) org.robolectric.util.ReflectionHelpers.getField(music, "player");
        ShadowMediaPlayer shadow = shadowOf(player);
        // The volume is already 0.8 after create, before any command. low_volume sets 0.2 and
        // high_volume restores 0.8.
        assertEquals(0.8f, shadow.getLeftVolume(), 0.001f);

        music.onStartCommand(new Intent("app.turn_on"), 0, 1);
        assertTrue(player.isPlaying());
        music.onStartCommand(new Intent("app.low_volume"), 0, 2);
        assertEquals(0.2f, shadow.getLeftVolume(), 0.001f);
        music.onStartCommand(new Intent("app.high_volume"), 0, 3);
        assertEquals(0.8f, shadow.getLeftVolume(), 0.001f);
        music.onStartCommand(new Intent("app.turn_off"), 0, 4);
        assertFalse(player.isPlaying());
        // Anything else starts playing again; exit stops the service.
        music.onStartCommand(null, 0, 5);
        assertTrue(player.isPlaying());
        music.onStartCommand(new Intent("app.exit"), 0, 6);
        // isStoppedBySelf is true only if the service called stopSelf.
        assertTrue(shadowOf(music).isStoppedBySelf());
    }
}
