/*
 * Each play call creates its own MediaPlayer for the sound and lets it release itself when
 * playback completes. Length lookups create a player and release it straight away. The two answer
 * sounds go through the language lookup first and fall back to the library's own files, while
 * every other sound uses a fixed resource.
 */
package com.obdavik.tech.general.utils;

import android.content.Context;
import android.media.MediaPlayer;

import com.obdavik.tech.forqanserviceslib.R;

/**
 * Plays the lessons' and gifts' sounds. A sound that cannot be prepared plays nothing and lasts
 * 0 ms. With a LanguageService, the answer praise is looked up in the current language first.
 */
public class CExamAudioPlayer {
    private final Context m_context;
    private final LanguageService m_languageService;

    public CExamAudioPlayer(Context context) {
        this(context, null);
    }

    public CExamAudioPlayer(Context context, LanguageService languageService) {
        m_context = context;
        m_languageService = languageService;
    }

    /**
     * Returns the started player, or null when the id is null or 0 or MediaPlayer.create fails.
     * The player releases itself on completion, so the returned reference cannot be used once the
     * sound has ended.
     */
    public MediaPlayer playRawAudioFile(Integer rawId) {
        if (rawId == null || rawId == 0) {
            return null;
        }
        MediaPlayer player = MediaPlayer.create(m_context, rawId);
        if (player != null) {
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            player.start();
        }
        return player;
    }

    /**
     * Creates a player only to read its duration and releases it at once.
     */
    public long getRawFileLength(Integer rawId) {
        if (rawId == null || rawId == 0) {
            return 0;
        }
        MediaPlayer player = MediaPlayer.create(m_context, rawId);
        if (player == null) {
            return 0;
        }
        long length = player.getDuration();
        player.release();
        return length;
    }

    /**
     * An id of 0 from the language lookup, or no LanguageService at all, falls back to the library
     * sound. For example, audio("correct_answer") returning 0 plays R.raw.correct_answer.
     */
    private Integer localized(String name, int fallbackId) {
        Integer id = m_languageService == null ? 0 : m_languageService.audio(name);
        return id != 0 ? id : fallbackId;
    }

    /**
     * Returns the id it chose, so a caller can measure that same sound with getRawFileLength.
     */
    public Integer playCorrectAnswer() {
        Integer rawId = localized("correct_answer", R.raw.correct_answer);
        playRawAudioFile(rawId);
        return rawId;
    }

    public Integer playIncorrectAnswer() {
        Integer rawId = localized("incorrect_answer", R.raw.incorrect_answer);
        playRawAudioFile(rawId);
        return rawId;
    }

    public void playCardFlip() {
        playRawAudioFile(R.raw.card_flip);
    }

    public void playCorrectDrop() {
        playRawAudioFile(R.raw.correct_drop);
    }

    public void playIncorrectPeeb() {
        playRawAudioFile(R.raw.incorrect_peeb);
    }

    public void playClickExit() {
        playRawAudioFile(R.raw.click_exit);
    }

    public void playSimpleClickSound() {
        playRawAudioFile(R.raw.simple_click);
    }
}
