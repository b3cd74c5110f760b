/*
 * Persists app state in one private SharedPreferences file: flags, strings, Gson-serialized JSON
 * for videos, the user and the language, and a running maximum of downloaded video ids. Writes use
 * apply, so they are queued asynchronously rather than committed before returning. Most methods
 * catch any exception, print it and return a default such as null or false; getPreviousAppVersion,
 * isRated and saveLanguage have no such guard. saveVideo and deleteVideo keep the maximum id in
 * step with the stored videos, and LanguageHelper reads the saved language back to pick a locale.
 */
package com.teltezo.treadmilltrails.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.teltezo.treadmilltrails.global.MusicType;
import com.teltezo.treadmilltrails.models.LanguageModel;
import com.teltezo.treadmilltrails.models.UserModel;
import com.teltezo.treadmilltrails.models.Video;
import com.teltezo.treadmilltrails.models.VideoModel;
import com.google.gson.Gson;

public class PreferenceHelper {
    /**
     * These key strings are what is stored on the device, so changing any of them makes values
     * saved under the old text unreadable.
     */
    private static final String TREADMILL_PREFERENCES = "TREADMILL_PREFERENCES";
    private static final String KEY_FIRST_LAUNCHED = "KEY_FIRST_LAUNCHED";
    private static final String KEY_AGREE_PRIVACY = "KEY_AGREE_PRIVACY";
    private static final String KEY_MY_MUSIC = "KEY_MY_MUSIC";
    private static final String KEY_USER_EMAIL = "KEY_USER_EMAIL";
    private static final String KEY_DOWNLOADED_VIDEOS_MAX_ID = "KEY_DOWNDOADED_VIDEOS_MAX_ID";
    private static final String KEY_PREVIOUS_APP_VERSION = "KEY_PREVIOUS_APP_VERSION";
    private static final String KEY_RATED = "KEY_RATED";
    private static final String KEY_LANGUAGE = "KEY_LANGUAGE";
    /**
     * Reported by getDownloadedVideosMaxId when nothing is stored; saveDownloadedVideosMaxId
     * writes only a value above it.
     */
    private static final int DEFAULT_MAX_VIDEO_ID = 70;

    /**
     * Older video records live under "video" plus the id, apart from the "video-new-" keys used by
     * saveVideo, so both kinds can exist for the same id. A null video writes nothing.
     */
    public static void saveVideoV1(Context context, Video video) {
        try {
            SharedPreferences mPrefs = context.getSharedPreferences(TREADMILL_PREFERENCES, Context.MODE_PRIVATE);
            if (video == null) return;
            Gson gson = new Gson();
            String json = gson.toJson(video);
            String key = "video" + video.getId();
            mPrefs.edit().putString(key, json).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void deleteVideoV1(Context context, Video video) {
        try {
            SharedPreferences mPrefs = context.getSharedPreferences(TREADMILL_PREFERENCES, Context.MODE_PRIVATE);
            if (video == null) return;
            String key = "video" + video.getId();
            mPrefs.edit().remove(key).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up "video" plus the given string, so the id must be written the way getId rendered it
     * when saving; an absent key or unparsable JSON yields null.
     */
    public static Video getVideoV1(Context context, String id) {
        try {
            SharedPreferences mPrefs = context.getSharedPreferences(TREADMILL_PREFERENCES, Context.MODE_PRIVATE);

            String json = mPrefs.getString("video" + id, null);
            if (json != null) {
                Gson gson = new Gson();
                return gson.fromJson(json, Video.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Stores the JSON first and then raises the maximum id. A non-numeric video id still gets its
     * JSON stored, but Integer.valueOf throws, which is caught, so the maximum is left untouched.
     */
    public static void saveVideo(Context context, VideoModel video) {
        try {
            SharedPreferences mPrefs = context.getSharedPreferences(TREADMILL_PREFERENCES, Context.MODE_PRIVATE);
            if (video == null) return;
            Gson gson = new Gson();
            String json = gson.toJson(video);
            String key = "video-new-" + video.getVideoId();
            mPrefs.edit().putString(key, json).apply();
            saveDownloadedVideosMaxId(context, Integer.valueOf(video.getVideoId()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the entry, then lowers the maximum by one only if the deleted id was the current
     * maximum: with a maximum of 75, deleting "75" stores 74, while deleting "73" changes nothing.
     * This write does not go through the only-raise rule of saveDownloadedVideosMaxId, so deleting
     * "70" with nothing stored leaves 69.
     */
    public static void deleteVideo(Context context, String videoId) {
        try {
            SharedPreferences mPrefs = context.getSharedPreferences(TREADMILL_PREFERENCES, Context.MODE_PRIVATE);
            if (videoId == null) return;
            String key = "video-new-" + videoId;
            mPrefs.edit().remove(key).apply();
            int maxId = getDownloadedVideosMaxId(context);
            int id = Integer.parseInt(videoId);
            if (id == maxId) mPrefs.edit().putInt(KEY_DOWNLOADED_VIDEOS_MAX_ID, id - 1).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the VideoModel that saveVideo stored under the same id string, or null if the key is
     * absent or the JSON fails to parse.
     */
    public static VideoModel getVideo(Context context, String id) {
        try {
            SharedPreferences mPrefs = context.getSharedPreferences(TREADMILL_PREFERENCES, Context.MODE_PRIVATE);

            String json = mPrefs.getString("video-new-" + id, null);
            if (json != null) {
                Gson gson = new Gson();
                return gson.fromJson(json, VideoModel.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A null email is ignored, which leaves any earlier email in place; deleteUserEmail is the way
     * to clear it.
     */
    public static void saveUserEmail(Context context, String email) {
        try {
            SharedPreferences mPrefs = context.getSharedPreferences(TREADMILL_PREFERENCES, Context.MODE_PRIVATE);
            if (email == null) return;
            mPrefs.edit().putString(KEY_USER_EMAIL, email).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getUserEmail(Context context) {
        try {
            SharedPreferences mPrefs = context.getSharedPreferences(TREADMILL_PREFERENCES, Context.MODE_PRIVATE);
            return mPrefs.getString(KEY_USER_EMAIL, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void deleteUserEmail(Context context) {
        try {
            SharedPreferences mPrefs = context.getSharedPreferences(TREADMILL_PREFERENCES, Context.MODE_PRIVATE);
            mPrefs.edit().remove(KEY_USER_EMAIL).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the enum's numeric id rather than its name; getMusicSetting converts it back through
     * MusicType.fromId.
     */
    public static void saveMusicSetting(Context context, MusicType myMusic) {
        try {
            SharedPreferences mPrefs = context.getSharedPreferences(TREADMILL_PREFERENCES, Context.MODE_PRIVATE);
            if (myMusic == null) return;
            mPrefs.edit().putInt(KEY_MY_MUSIC, myMusic.id()).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static MusicType getMusicSetting(Context context) {
        try {
            SharedPreferences mPrefs = context.getSharedPreferences(TREADMILL_PREFERENCES, Context.MODE_PRIVATE);
            // Narration is read when the setting was never saved. Only an exception falls back to
            // MusicType.mine.
            int id = mPrefs.getInt(KEY_MY_MUSIC, MusicType.narration.id());
            return MusicType.fromId(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return MusicType.mine;
    }

    /**
     * Only ever writes true; no method here resets the flag, and getFirstLaunched reads false
     * until this runs.
     */
    public static void saveFirstLaunched(Context context) {
        try {
            SharedPreferences mPrefs = context.getSharedPreferences(TREADMILL_PREFERENCES, Context.MODE_PRIVATE);
            mPrefs.edit().putBoolean(KEY_FIRST_LAUNCHED, true).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean getFirstLaunched(Context context) {
        try {
            SharedPreferences mPrefs = context.getSharedPreferences(TREADMILL_PREFERENCES, Context.MODE_PRIVATE);
            return mPrefs.getBoolean(KEY_FIRST_LAUNCHED, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Like saveFirstLaunched, this flag can only be set to true from here.
     */
    public static void saveAgreePrivacy(Context context) {
        try {
            SharedPreferences mPrefs = context.getSharedPreferences(TREADMILL_PREFERENCES, Context.MODE_PRIVATE);
            mPrefs.edit().putBoolean(KEY_AGREE_PRIVACY, true).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean getAgreePrivacy(Context context) {
        try {
            SharedPreferences mPrefs = context.getSharedPreferences(TREADMILL_PREFERENCES, Context.MODE_PRIVATE);
            return mPrefs.getBoolean(KEY_AGREE_PRIVACY, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reads the JSON that saveCurrentUser wrote under "current_user"; a parse failure is caught
     * and gives null.
     */
    public static UserModel getCurrentUser(Context context) {
        try {
            SharedPreferences mPrefs = context.getSharedPreferences(TREADMILL_PREFERENCES, Context.MODE_PRIVATE);
            String json = mPrefs.getString("current_user", null);
            if (json != null) {
                Gson gson = new Gson();
                return gson.fromJson(json, UserModel.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * There is no null check: Gson turns a null user into the text "null", which getCurrentUser
     * then reads back as null.
     */
    public static void saveCurrentUser(Context context, UserModel userModel) {
        try {
            SharedPreferences mPrefs = context.getSharedPreferences(TREADMILL_PREFERENCES, Context.MODE_PRIVATE);
            Gson gson = new Gson();
            String json = gson.toJson(userModel);
            mPrefs.edit().putString("current_user", json).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void deleteCurrentUser(Context context) {
        try {
            SharedPreferences mPrefs = context.getSharedPreferences(TREADMILL_PREFERENCES, Context.MODE_PRIVATE);
            mPrefs.edit().remove("current_user").apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the id under its own key; SharedPreferences treats putting a null string as removing
     * the key.
     */
    public static void saveOneSignalUserId(Context context, String userId) {
        try {
            SharedPreferences mPrefs = context.getSharedPreferences(TREADMILL_PREFERENCES, Context.MODE_PRIVATE);
            mPrefs.edit().putString("one_signal_user_id", userId).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getOneSignalUserId(Context context) {
        try {
            SharedPreferences mPrefs = context.getSharedPreferences(TREADMILL_PREFERENCES, Context.MODE_PRIVATE);
            return mPrefs.getString("one_signal_user_id", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Writes only when maxId exceeds the stored value, or DEFAULT_MAX_VIDEO_ID if none is stored.
     * With nothing stored, 65 is ignored and getDownloadedVideosMaxId still returns 70, while 75
     * is saved.
     */
    public static void saveDownloadedVideosMaxId(Context context, int maxId) {
        try {
            SharedPreferences mPrefs = context.getSharedPreferences(TREADMILL_PREFERENCES, Context.MODE_PRIVATE);
            int currentMaxId = mPrefs.getInt(KEY_DOWNLOADED_VIDEOS_MAX_ID, DEFAULT_MAX_VIDEO_ID);

            if (maxId > currentMaxId)
                mPrefs.edit().putInt(KEY_DOWNLOADED_VIDEOS_MAX_ID, maxId).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getDownloadedVideosMaxId(Context context) {
        try {
            SharedPreferences mPrefs = context.getSharedPreferences(TREADMILL_PREFERENCES, Context.MODE_PRIVATE);
            return mPrefs.getInt(KEY_DOWNLOADED_VIDEOS_MAX_ID, DEFAULT_MAX_VIDEO_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return DEFAULT_MAX_VIDEO_ID;
    }

    /**
     * Overwrites the stored version unconditionally; getPreviousAppVersion returns whatever was
     * saved last, or null.
     */
    public static void saveAppVersion(Context context, String version) {
        try {
            SharedPreferences mPrefs = context.getSharedPreferences(TREADMILL_PREFERENCES, Context.MODE_PRIVATE);
            mPrefs.edit().putString(KEY_PREVIOUS_APP_VERSION, version).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Not wrapped in try, so a failure reaches the caller instead of returning null.
     */
    public static String getPreviousAppVersion(Context context) {
        SharedPreferences mPrefs = context.getSharedPreferences(TREADMILL_PREFERENCES, Context.MODE_PRIVATE);
        return mPrefs.getString(KEY_PREVIOUS_APP_VERSION, null);
    }

    public static void saveRated(Context context) {
        try {
            SharedPreferences mPrefs = context.getSharedPreferences(TREADMILL_PREFERENCES, Context.MODE_PRIVATE);
            mPrefs.edit().putBoolean(KEY_RATED, true).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Not wrapped in try, unlike most readers here; it reads false until saveRated has run.
     */
    public static boolean isRated(Context context) {
        SharedPreferences mPrefs = context.getSharedPreferences(TREADMILL_PREFERENCES, Context.MODE_PRIVATE);
        return mPrefs.getBoolean(KEY_RATED, false);
    }

    /**
     * Saves the model as Gson JSON and lets any exception reach the caller. A null language is
     * stored as "null", which getLanguage reads back as null, so LanguageHelper.setLocale then
     * falls back to matching the device locale.
     */
    public static void saveLanguage(Context context, LanguageModel language) {
            SharedPreferences mPrefs = context.getSharedPreferences(TREADMILL_PREFERENCES, Context.MODE_PRIVATE);
            mPrefs.edit().putString(KEY_LANGUAGE,new Gson().toJson(language)).apply();
    }

    /**
     * Returns null when nothing is saved or the JSON cannot be parsed, which tells
     * LanguageHelper.setLocale to choose from the device locale.
     */
    public static LanguageModel getLanguage(Context context) {
        try {
            SharedPreferences mPrefs = context.getSharedPreferences(TREADMILL_PREFERENCES, Context.MODE_PRIVATE);
            String json = mPrefs.getString(KEY_LANGUAGE, null);
            if (json != null) {
                Gson gson = new Gson();
                return gson.fromJson(json, LanguageModel.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
