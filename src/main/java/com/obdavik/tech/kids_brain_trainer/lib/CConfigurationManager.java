/*
 * Holds settings for one lesson. The language comes from a LanguageService built over the fourteen
 * flags, paid access comes from the in-app purchase state, and the timer comes from the lesson
 * data's timeout.
 */
package com.obdavik.tech.kids_brain_trainer.lib;

import android.app.Activity;

import com.obdavik.tech.billing.inAppPurchase;
import com.obdavik.tech.forqanserviceslib.R;
import com.obdavik.tech.general.utils.LanguageService;

/**
 * A lesson's settings: which questions need the full version, whether questions are timed, and
 * the current language.
 */
public class CConfigurationManager {
    /**
     * The free questions: the first ones of every level. The rest need the full version.
     */
    public static final int FREE_QUESTIONS_PER_LEVEL = 6;

    /**
     * The order of this array is the order of the flags that LanguageService.instance receives.
     */
    static final Integer[] FLAGS = { R.drawable.flag_en, R.drawable.flag_en_gb, R.drawable.flag_ar, R.drawable.flag_es,
            R.drawable.flag_de, R.drawable.flag_pt, R.drawable.flag_ru, R.drawable.flag_tr, R.drawable.flag_nl,
            R.drawable.flag_it, R.drawable.flag_pl, R.drawable.flag_fr, R.drawable.flag_ja, R.drawable.flag_kr };

    private final Activity m_context;
    private final CMultiLevelsLessonData m_data;
    final LanguageService m_languageService;

    public CConfigurationManager(Activity context, CMultiLevelsLessonData data) {
        m_context = context;
        m_data = data;
        m_languageService = LanguageService.instance(context, FLAGS);
    }

    public boolean isFullVersion() {
        // The first entry of in_app_products is the product that unlocks the full version.
        String fullVersion = m_context.getResources().getStringArray(R.array.in_app_products)[0];
        return inAppPurchase.getInstance(m_context).isPurchased(fullVersion);
    }

    public boolean isQuestionForPurchase(CApplicationController.TLessonType type, int level, int question) {
        // Type and level are not used. With FREE_QUESTIONS_PER_LEVEL at 6, question 7 needs the
        // purchase while question 6 does not.
        return question > FREE_QUESTIONS_PER_LEVEL && !isFullVersion();
    }

    public boolean isQuestionTimerEnabled() {
        // A timeout of 0 or less turns the question timer off.
        return m_data.m_timeOut > 0;
    }

    public boolean isEnglish() {
        return m_languageService.isEnglish();
    }

    public boolean isArabic() {
        return m_languageService.isArabic();
    }

    public boolean isTurkish() {
        return m_languageService.isTurkish();
    }
}
