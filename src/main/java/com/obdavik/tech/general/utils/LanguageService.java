/*
 * Keeps the app's current language as a flag drawable id. At start it is restored from a suffix
 * string stored in shared preferences, and it is saved again on each change. getLanguageSuffix and
 * getFlagThumbId map that id to and from a suffix such as "_fr", and image and audio append the
 * suffix to resource names to pick language-specific drawables and raw files. Only one instance is
 * created, on the first call to instance, and changeToNextLanguage cycles through the flag list
 * passed in then.
 */
package com.obdavik.tech.general.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.obdavik.tech.forqanserviceslib.R;

public class LanguageService
{
	private Context m_context;
	private ApplicationUtils m_applicationController;
	/**
	 * The flags offered for cycling, in order; the current flag need not be among them, and then
	 * getCurrentflagIndex returns -1.
	 */
	private Integer[] m_flagIcons;
	private Integer m_currentFlag;

	/**
	 * The preferences file name, used for both reading and saving, so the chosen language survives
	 * restarts.
	 */
	private static final String GAME_PREFERENCES = "obdavik_app_preferences";
	
	private static LanguageService m_instance = null;

	private LanguageService(Activity p_mainActivity, Integer[] p_flagIcons)
	{
		// The application's context, as the instance outlives the activity.
		m_context = p_mainActivity.getApplicationContext();

		m_flagIcons = p_flagIcons;
		m_applicationController = ApplicationUtils.instance(p_mainActivity);

		// This runs last, after m_context is set, because getCurrentFlagFromSettings reads
		// preferences through m_context.
		m_currentFlag = getCurrentFlagFromSettings();
	}
	
	// static version
	public static Integer audio(Context p_context, String p_SoundFileName)
	{
		// Returns 0 when no raw resource with that name exists in the app's package.
		return p_context.getResources().getIdentifier(p_SoundFileName, "raw", p_context.getPackageName());
	}

	private Integer getAppDefaultLanguage()
	{
		Integer _deviceDefaultLanguage = getDeviceDefaultLanguage();
		// The device language is used only if its flag is among m_flagIcons; otherwise the result
		// falls back to US English.
		if (getFlagIndex(_deviceDefaultLanguage) == -1)
		{
			_deviceDefaultLanguage = R.drawable.flag_en;
		}

		return _deviceDefaultLanguage;
	}

	private Integer getDeviceDefaultLanguage()
	{
		Integer _defaultFlag = R.drawable.flag_en; // usa default
		// Each check overrides the earlier ones, so when several are true the last matching one
		// wins, e.g. Japanese over French.
		_defaultFlag = m_applicationController.isFrench() ? R.drawable.flag_fr : _defaultFlag;
		_defaultFlag = m_applicationController.isGerman() ? R.drawable.flag_de : _defaultFlag;
		_defaultFlag = m_applicationController.isItalian() ? R.drawable.flag_it : _defaultFlag;
		_defaultFlag = m_applicationController.isTurkish() ? R.drawable.flag_tr : _defaultFlag;
		_defaultFlag = m_applicationController.isPortoguese() ? R.drawable.flag_pt : _defaultFlag;
		_defaultFlag = m_applicationController.isSpanish() ? R.drawable.flag_es : _defaultFlag;
		_defaultFlag = m_applicationController.isArabic() ? R.drawable.flag_ar : _defaultFlag;
		_defaultFlag = m_applicationController.isRussian() ? R.drawable.flag_ru : _defaultFlag;
		_defaultFlag = m_applicationController.isDutch() ? R.drawable.flag_nl : _defaultFlag;
		_defaultFlag = m_applicationController.isPolish() ? R.drawable.flag_pl : _defaultFlag;
		_defaultFlag = m_applicationController.isBritish() ? R.drawable.flag_en_gb : _defaultFlag;

		_defaultFlag = m_applicationController.isKoreanLanguage() ? R.drawable.flag_kr : _defaultFlag;
		_defaultFlag = m_applicationController.isJapanese() ? R.drawable.flag_ja : _defaultFlag;

		return _defaultFlag;
	}

	private Integer getFlagIndex(Integer p_flagIcon)
	{
		for (int i = 0; i < m_flagIcons.length; i++)
		{
			// equals compares the boxed ids by value.
			if (m_flagIcons[i].equals(p_flagIcon))
			{
				return i;
			}
		}

		return -1;
	}

	/**
	 * The inverse of getLanguageSuffix. The empty suffix saved for US English has no branch here,
	 * so it falls through to flag_en, as does any unrecognised value.
	 */
	private int getFlagThumbId(String p_flagThumbName)
	{
		if (p_flagThumbName.equals("_en_gb"))
		{
			return R.drawable.flag_en_gb;
		}
		if (p_flagThumbName.equals("_ar"))
		{
			return R.drawable.flag_ar;
		}
		if (p_flagThumbName.equals("_es"))
		{
			return R.drawable.flag_es;
		}
		if (p_flagThumbName.equals("_de"))
		{
			return R.drawable.flag_de;
		}
		if (p_flagThumbName.equals("_pt"))
		{
			return R.drawable.flag_pt;
		}
		if (p_flagThumbName.equals("_ru"))
		{
			return R.drawable.flag_ru;
		}
		if (p_flagThumbName.equals("_tr"))
		{
			return R.drawable.flag_tr;
		}
		if (p_flagThumbName.equals("_nl"))
		{
			return R.drawable.flag_nl;
		}
		if (p_flagThumbName.equals("_it"))
		{
			return R.drawable.flag_it;
		}
		if (p_flagThumbName.equals("_pl"))
		{
			return R.drawable.flag_pl;
		}
		if (p_flagThumbName.equals("_fr"))
		{
			return R.drawable.flag_fr;
		}
		if (p_flagThumbName.equals("_ja"))
		{
			return R.drawable.flag_ja;
		}
		if (p_flagThumbName.equals("_kr"))
		{
			return R.drawable.flag_kr;
		}

		return R.drawable.flag_en;
	}
	
	public static LanguageService instance(Activity p_mainActivity, Integer[] p_flagIcons)
	{
		// The arguments count only on the first call; later calls return the same instance and
		// ignore the activity and flags passed.
		if (m_instance == null)
		{
			m_instance = new LanguageService(p_mainActivity, p_flagIcons);
		}
		
		return m_instance;
	}
	
	// object version
	public Integer audio(String p_SoundFileName)
	{
		// For US English the suffix is empty, so the base name itself is looked up.
		String _currentSoundFileName = p_SoundFileName + getLanguageSuffix(m_currentFlag);
		
		Integer _res = audio(m_context, _currentSoundFileName);
		// Unlike image, this has no fallback to the unsuffixed name: with no matching raw resource
		// the result is 0.
		if (_res != 0)
		{
			return _res;
		}
		
		return 0;
	}

	public Integer[] audio(String[] p_SoundFilesName)
	{
		// One entry per name, in the same order, each 0 where no resource was found.
		Integer[] _soundsFile = new Integer[p_SoundFilesName.length];
		
		for (int i = 0; i < p_SoundFilesName.length; i++)
		{
			_soundsFile[i] = audio(p_SoundFilesName[i]);
		}
		
		return _soundsFile;
	}

	public void changeToNextLanguage()
	{
		// A current flag missing from the list gives -1 + 1 = 0, so cycling starts at the first
		// flag; with 3 flags, index 2 wraps to 3 % 3 = 0.
		Integer _newIndex = getFlagIndex(m_currentFlag) + 1;
		
		m_currentFlag = m_flagIcons[_newIndex % m_flagIcons.length];
		
		saveCurrentFlagOnSettings(m_currentFlag);
	}

	public int getCurrentFlagFromSettings()
	{
		Context p_context = m_context;
		// Mode 0 makes the preferences private to the app.
		SharedPreferences _settings = p_context.getSharedPreferences(GAME_PREFERENCES, 0);
		
		// The stored value is a suffix, not a resource id; if the key is absent, the default
		// resolves to flag_en.
		String flagThumbPrefix = _settings.getString(getCurrentLanguageSettingString(), "");
		Log.d("Language", "getCurrentFlagFromSettings: '" + flagThumbPrefix + "'(" + getFlagThumbId(flagThumbPrefix) + ")");

		return getFlagThumbId(flagThumbPrefix);
	}
	
	public Integer getCurrentLanguageFlagIcon()
	{
		return m_currentFlag;
	}

	public String getCurrentLanguageSettingString()
	{
		String CURRENT_LANGUAGE_SETTING = "current_language_prefix";
		
		return CURRENT_LANGUAGE_SETTING;
	}

	public int getCurrentflagIndex()
	{
		return getFlagIndex(m_currentFlag);
	}

	public Integer[] getFlags()
	{
		// Returns a copy, so callers cannot reorder or replace the entries this instance cycles
		// through.
		return m_flagIcons.clone();
	}

	public String getLanguageSuffix(Integer p_flagIcon)
	{
		// The Integer is unboxed to compare with the int id; flag_en and any unlisted id give the
		// empty suffix.
		if (p_flagIcon == R.drawable.flag_en_gb)
		{
			return new String("_en_gb");
		}
		if (p_flagIcon == R.drawable.flag_ar)
		{
			return new String("_ar");
		}
		if (p_flagIcon == R.drawable.flag_es)
		{
			return new String("_es");
		}
		if (p_flagIcon == R.drawable.flag_de)
		{
			return new String("_de");
		}
		if (p_flagIcon == R.drawable.flag_pt)
		{
			return new String("_pt");
		}
		if (p_flagIcon == R.drawable.flag_ru)
		{
			return new String("_ru");
		}
		if (p_flagIcon == R.drawable.flag_tr)
		{
			return new String("_tr");
		}
		if (p_flagIcon == R.drawable.flag_nl)
		{
			return new String("_nl");
		}
		if (p_flagIcon == R.drawable.flag_it)
		{
			return new String("_it");
		}
		if (p_flagIcon == R.drawable.flag_pl)
		{
			return new String("_pl");
		}
		if (p_flagIcon == R.drawable.flag_fr)
		{
			return new String("_fr");
		}
		if (p_flagIcon == R.drawable.flag_ja)
		{
			return new String("_ja");
		}
		if (p_flagIcon == R.drawable.flag_kr)
		{
			return new String("_kr");
		}

		return new String("");
	}
	
	public Integer image(String p_imageFileName)
	{
		String _currentImageFileName = p_imageFileName + getLanguageSuffix(m_currentFlag);
		
		// The language-specific drawable is tried first, e.g. "title_fr", and then the plain name;
		// each lookup gives 0 if absent.
		Integer _res = ImageService.getImageThumbId(m_context, _currentImageFileName);
		if (_res != 0)
		{
			return _res;
		}
		
		return ImageService.getImageThumbId(m_context, p_imageFileName);
	}

	public boolean isArabic()
	{
		return (m_currentFlag == R.drawable.flag_ar);
	}

	public boolean isDutch()
	{
		return (m_currentFlag == R.drawable.flag_nl);
	}

	public boolean isEnglish()
	{
		// Both the US and British flags count as English, while isUsaEnglish matches only the US
		// one.
		return (m_currentFlag == R.drawable.flag_en || m_currentFlag == R.drawable.flag_en_gb);
	}

	public boolean isFrench()
	{
		return (m_currentFlag == R.drawable.flag_fr);
	}

	public boolean isGerman()
	{
		return (m_currentFlag == R.drawable.flag_de);
	}

	public boolean isItalian()
	{
		return (m_currentFlag == R.drawable.flag_it);
	}

	public boolean isJapanese()
	{
		return (m_currentFlag == R.drawable.flag_ja);
	}
	
	public boolean isPolish()
	{
		return (m_currentFlag == R.drawable.flag_pl);
	}

	public boolean isPortuguese()
	{
		return (m_currentFlag == R.drawable.flag_pt);
	}

	public boolean isRussian()
	{
		return (m_currentFlag == R.drawable.flag_ru);
	}

	public boolean isSpanish()
	{
		return (m_currentFlag == R.drawable.flag_es);
	}

	public boolean isTurkish()
	{
		return (m_currentFlag == R.drawable.flag_tr);
	}

	public boolean isUsaEnglish()
	{
		return (m_currentFlag == R.drawable.flag_en);
	}

	public void saveCurrentFlagOnSettings(int p_flagIcon)
	{
		Log.d("Language", "saveCurrentFlagOnSettings: " + p_flagIcon + "(" + getLanguageSuffix(p_flagIcon) + ")");

		Context p_context = m_context;
		SharedPreferences _settings = p_context.getSharedPreferences(GAME_PREFERENCES, 0);
		SharedPreferences.Editor _editor = _settings.edit();

		// commit writes synchronously before returning.
		_editor.putString(getCurrentLanguageSettingString(), getLanguageSuffix(p_flagIcon));
		_editor.commit();
	}

	public void setCurrentflag(Integer p_currentFlag)
	{
		// The field and the stored preference are updated together.
		m_currentFlag = p_currentFlag;
		
		saveCurrentFlagOnSettings(m_currentFlag);
	}
}
