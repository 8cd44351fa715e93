/*
 * Extends the base file helpers with two features. For imports, openFileSelector starts a
 * single-file picker filtered by suffix under a request code, and in the result handler
 * getFileSelectorPath reads the first selected path, which notificationFileEvent posts on the
 * EventBus with that request code. For spoken reports, checkTTSLanguageAvailable takes the status
 * a TextToSpeech reported at initialisation, picks a language for its default engine and reports
 * one of the TTS_* codes to a listener, sometimes also opening the voice-data installer or showing
 * a toast; showInstallTTSDialog offers an engine download. checkFileNoFound stops a decode step on
 * a missing or empty file.
 */
package org.britevel.android.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.raltatix.android.client.utils.FileUtils;
import com.galbedex.tower.basekit.utils.LogUtils;
import com.galbedex.tower.basekit.utils.common.LibKit;
import com.galbedex.tower.basekit.utils.common.ToastShow;
import com.zlylib.fileselectorlib.FileSelector;
import com.zlylib.fileselectorlib.SelectCreator;
import com.zlylib.fileselectorlib.bean.EssFile;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.britevel.android.R;
import org.britevel.android.dialogs.BaseDialogFragment;
import org.britevel.android.dialogs.SupportYesNoDialog;
import org.britevel.android.enums.SelectDeviceEnum;
import org.britevel.android.model.NotificationFileEvent;
import org.britevel.android.utils.prefs.BriteVelPrefs;
import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class FileUtilsPlus extends FileUtils {

    
     public static void openFileSelector(AppCompatActivity activity, String suffixName, int requestCode) {
        SelectCreator creator = FileSelector.from(activity);
        startSelectCreator(creator, suffixName, requestCode);
     }

    
    /**
     * Does nothing when the fragment's activity is not an AppCompatActivity, including when
     * getActivity returns null for a detached fragment.
     */
    public static void openFileSelector(Fragment fragment, String suffixName, int requestCode) {
        FragmentActivity activity = fragment.getActivity();
        if (activity instanceof AppCompatActivity) {
            SelectCreator creator = FileSelector.from((AppCompatActivity) activity);
            startSelectCreator(creator, suffixName, requestCode);
        }
    }

    /**
     * Opens the picker in single-selection mode, listing only files of the given suffix with sort
     * type 0; the choice comes back as an activity result under requestCode.
     */
    private static void startSelectCreator(SelectCreator creator, String suffixName, int requestCode) {
        creator.setTilteBg(R.color.colorAccent)
                .isSingle()
                .setFileTypes(suffixName)
                .setSortType(0)
                .requestCode(requestCode)
                .start();
    }


    /**
     * Distinct request codes for the picker; notificationFileEvent copies the one a result arrived
     * with into the posted event, so subscribers can tell which import or update the path belongs
     * to.
     */
    public static final int REQUEST_FILE_CONTENT_IMPORT_QX = 10003;
    public static final int REQUEST_FILE_CONTENT_IMPORT_KML = 10004;
    public static final int REQUEST_FILE_CONTENT_IMPORT_MP3 = 10005;
    public static final int REQUEST_FILE_CONTENT_UPDATE_PX4 = 10006;
    public static final int REQUEST_FILE_CONTENT_UPDATE_REMOTE = 10007;
    public static final int REQUEST_FILE_CONTENT_UPDATE_RECEIVER = 10008;

    
    public static String getFileSelectorPath(Intent data) {
        if (data == null) return null;
        // The selection comes back as a serialized list under this key; only the first entry is
        // used, matching the single-selection mode. A null Intent, a missing list or an empty one
        // gives null.
        List<EssFile> list = (List<EssFile>) data.getSerializableExtra("extra_result_selection");
        if (list == null || list.isEmpty()) return null;
        EssFile file = list.get(0);
        String absolutePath = file.getAbsolutePath();
        return absolutePath;
    }

    
    public static boolean notificationFileEvent(Intent data, int requestCode) {
        String path = getFileSelectorPath(data);
        // Nothing is posted for a null or empty path, and false tells the caller no file arrived.
        if (!TextUtils.isEmpty(path)) {
            NotificationFileEvent event = new NotificationFileEvent();
            event.requestCode = requestCode;
            event.path = path;
            EventBus.getDefault().post(event);
            return true;
        }
        return false;
    }


    /**
     * check the TTS is available
     * TextToSpeech 错误码
     */
    public static final int TTS_SUCCESS = 0;
    /**
     * TTS init error
     */
    public static final int TTS_INIT_ERROR = -1;
    /**
     * TTS 语言包错误
     */
    public static final int TTS_ERROR_NEED_REBUILD = -2;
    /**
     * TTS 需要安装
     */
    public static final int TTS_ERROR_NEED_INSTALL = -3;
    /**
     * TTS 其他错误
     */
    public static final int TTS_ERROR_OTHER = -4;

    /**
     * Engine package names treated as able to speak Chinese; isSupportChinaTTS matches against
     * them exactly.
     */
    private static final String[] LIST_TTS_CHINA_ENGINE = new String[]{
            "com.google.android.tts",      //Google TTS
            "com.baidu.duersdk.opensdk",   //百度
            "com.iflytek.speechcloud",      //讯飞
            "com.xiaomi.mibrain.speech"}; //小米
    
    private static final String INSTALL_TTS_DIALOG_TAG = "install_tts_dialog_tag";


    
    /**
     * Receives the single outcome of checkTTSLanguageAvailable: a TTS_* code, the engine package
     * concerned and a language code, either of which is empty when none applies.
     */
    public interface OnCheckTTSListener {
        
        void onCheckResult(int result, String enginePkgName, String lang);
    }

    
    /**
     * The support code returned by setLanguage is only logged, so an unsupported locale is not
     * reported back to the caller.
     */
    public static void setTTSLanguage(TextToSpeech tts) {
        //初始化成功了,查看当前选择语言
        LibKit libKit = LibKit.INSTANCE;
        BriteVelPrefs dpPrefs = BriteVelPrefs.getInstance(libKit.getContext());
        //使用中文
        Locale locale = dpPrefs.getVoiceReportLang() ? Locale.CHINA : Locale.US;
        int supported = tts.setLanguage(locale);
        LogUtils.INSTANCE.test("修改语音引擎语言：" + locale + ",supported :" + supported + "，当前语言:" + tts.getLanguage() + "，默认引擎:" + tts.getDefaultEngine() + "，默认语言:" + tts.getDefaultLanguage());
    }

    
    /**
     * Every path calls the listener exactly once and returns true only together with TTS_SUCCESS.
     * The listener must be non-null, since it is called without a check, even when tts is null.
     */
    public static boolean checkTTSLanguageAvailable(TextToSpeech tts, int initStatus,
                                                    boolean useDefaultLanguage, OnCheckTTSListener onCheckTTSListener) {
        if (tts == null) {
            onCheckTTSListener.onCheckResult(TTS_ERROR_OTHER, "", "");
            LogUtils.INSTANCE.test("onTTSOnInit TTS is null. status：" + initStatus);
            return false;
        }
        LogUtils.INSTANCE.test("onTTSOnInit [check]:" + (initStatus == TextToSpeech.SUCCESS) + "，默认引擎:" + tts.getDefaultEngine() + "，当前语言:" + tts.getLanguage() + "，默认语言:" + tts.getDefaultLanguage());
        final Context context = LibKit.INSTANCE.getContext();
        BriteVelPrefs dpPrefs = BriteVelPrefs.getInstance(context);
        final SelectDeviceEnum deviceEnum = dpPrefs.getSelectDevice();

        //H12，H16：判断使用的语音引擎是否支持中文
        final boolean supportChina = !useDefaultLanguage && (deviceEnum == SelectDeviceEnum.H12 || deviceEnum == SelectDeviceEnum.H16);

        if (initStatus == TextToSpeech.SUCCESS) {
            //初始化成功了
            String enginePkgName = tts.getDefaultEngine();

            //如果未选择TTS引擎，退出初始化操作
            if (TextUtils.isEmpty(enginePkgName)) {

                LogUtils.INSTANCE.test("onTTSOnInit TTS Default Engine is null.");

                //提醒用户安装TTS引擎
                ToastShow.INSTANCE.showLongMsg(R.string.warn_tts_accessibility);

                //方法回调
                onCheckTTSListener.onCheckResult(TTS_ERROR_NEED_INSTALL, "", "");

                return false;
            }

            // Assigned only in the generic branch; the Chinese-engine branch returns before using
            // it.
            int status;

            if (supportChina) {
                if (isSupportChinaTTS(enginePkgName)) {

                    //H12，H16使用，判断使用的语音引擎支持中文（第三方语音引擎）
                    //重新设置语音语言
                    setTTSLanguage(tts);

                    onCheckTTSListener.onCheckResult(TTS_SUCCESS, enginePkgName, tts.getLanguage().getLanguage());

                    return true;
                }
                // Default engine not in the list: installed engines are scanned, and the first
                // listed one found is reported with TTS_ERROR_NEED_REBUILD and the US English
                // code; the engine itself is not changed here.
                List<TextToSpeech.EngineInfo> engineInfoList = tts.getEngines();

                //判断手机中是否有包含支持中文的语音引擎
                //有支持中文的语音引擎，但未使用该引擎，设置默认引擎为英语
                for (TextToSpeech.EngineInfo engineInfo : engineInfoList) {
                    if (isSupportChinaTTS(engineInfo.name)) {
                        //设置语音为默认英语
                        onCheckTTSListener.onCheckResult(TTS_ERROR_NEED_REBUILD, engineInfo.name, Locale.US.getLanguage());
                        return false;
                    }
                }
                //未安装支持中文的语音引擎
                onCheckTTSListener.onCheckResult(TTS_ERROR_NEED_INSTALL, "", "");
                return false;
            } else {
                Locale locale;

                //版本低于18（4.3），使用getLanguage来获取语音引擎语言
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    locale = tts.getDefaultLanguage();
                } else {
                    locale = tts.getLanguage();
                }
                // The engine's language is kept only if it is known and supported; otherwise US
                // English is the fallback, replaced on API 21+ by whatever element the
                // available-language set's iterator yields first.
                if (locale == null || tts.isLanguageAvailable(locale) == TextToSpeech.LANG_NOT_SUPPORTED) {
                    locale = Locale.US;
                    //通过获取支持语言列表第一个判断
                    //android 21+
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        try {
                            Set<Locale> supportList = tts.getAvailableLanguages();
                            if (supportList != null && !supportList.isEmpty()) {
                                List<Locale> list = new ArrayList<>(supportList);
                                locale = list.get(0);
                            }
                        } catch (NullPointerException e) {
                            Timber.e(e, "Unable to retrieve available languages.");
                        }
                    }
                }
                // Missing data launches the system voice-data installer, but the check goes
                // straight on to setLanguage without waiting; FLAG_ACTIVITY_NEW_TASK is set
                // because the context used need not be an Activity.
                status = tts.isLanguageAvailable(locale);
                if (status == TextToSpeech.LANG_MISSING_DATA) {
                    //打开安装语言包
                    context.startActivity(new Intent(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                status = tts.setLanguage(locale);
                // Any result other than not-supported or missing-data, that is an available
                // language, country or variant, counts as success.
                if (status != TextToSpeech.LANG_NOT_SUPPORTED && status != TextToSpeech.LANG_MISSING_DATA) {
                    if (status == TextToSpeech.LANG_AVAILABLE) {
                        LogUtils.INSTANCE.test("onTTSOnInit TTTS Language data is available.");
                    }
                    onCheckTTSListener.onCheckResult(TTS_SUCCESS, enginePkgName, locale.getLanguage());
                    return true;
                }
                //语音数据不可用
                tts.shutdown();
                // After the shutdown above the caller's TextToSpeech instance can no longer speak;
                // the failure is logged, shown and reported as TTS_ERROR_OTHER with the chosen
                // locale.
                LogUtils.INSTANCE.test("onTTSOnInit TTS Language data is not available.");
                ToastShow.INSTANCE.showLongMsg(R.string.toast_error_tts_lang);
                onCheckTTSListener.onCheckResult(TTS_ERROR_OTHER, enginePkgName, locale.getLanguage());
                return false;
            }
        } else {
            // Initialisation failed: a toast tells the user and the listener gets TTS_INIT_ERROR
            // with empty engine and language.
            LogUtils.INSTANCE.test("onTTSOnInit TextToSpeech initialization failed.");
            ToastShow.INSTANCE.showLongMsg(R.string.message_tip_tts_install_init_err);
            onCheckTTSListener.onCheckResult(TTS_INIT_ERROR, "", "");
        }
        return false;
    }

    /**
     * 判断指定语音引擎是否含有支持中文播报功能
     *
     * @param enginePkgName 语音引擎包名称
     * @return 是否支持中文
     */
    private static boolean isSupportChinaTTS(String enginePkgName) {
        // A null package name never matches, because equals is called on the list entry.
        for (String engineName : LIST_TTS_CHINA_ENGINE) {
            if (engineName.equals(enginePkgName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 显示安装语音引擎提示框
     */
    public static void showInstallTTSDialog(final FragmentActivity activity) {
        // Choosing yes opens the engine download link with ACTION_VIEW in whatever app handles it;
        // choosing no does nothing further.
        SupportYesNoDialog.newInstanceAndShow(activity,
                INSTALL_TTS_DIALOG_TAG,
                activity.getString(R.string.message_tip_tts_install),
                activity.getString(R.string.message_tip_tts_install_content),
                new BaseDialogFragment.DialogFragmentListener() {
                    @Override
                    public void onDialogYes(String tag, Object data, int which) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://downloads.example/kdxfyyyq.apk")));
                    }

                    @Override
                    public void onDialogNo(String tag, boolean dontShow) {

                    }
                });
    }

    /**
     * True (and the listener told ERROR_EMPTY_SRC_FILE) when the converted file is missing or empty.
     */
    public static boolean checkFileNoFound(String path, org.britevel.android.utils.sound.DecodeEngine.DEDelegate listener) {
        // A null or empty path is treated like a missing file, so an absent, zero-length or
        // unnamed file all reach decodeFail with false as its second argument.
        java.io.File file = TextUtils.isEmpty(path) ? null : new java.io.File(path);
        if (file != null && file.exists() && file.length() > 0) return false;
        listener.decodeFail(org.britevel.android.utils.sound.DecodeEngine.ERROR_EMPTY_SRC_FILE, false);
        return true;
    }
}
