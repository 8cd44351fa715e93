/*
 * Answers whether a text-to-speech engine, identified by its Android package name, can speak
 * Chinese, English or Korean. isSupportLanguage builds a throwaway instance through newInstance,
 * which maps the package to three flags, and then picks the flag that matches the locale's
 * language. isSupportZh answers the Chinese question with its own switch instead of those flags.
 * The package names are compile-time constant strings, so they can serve as switch labels.
 */
package org.britevel.android.model;

import java.util.Locale;

public class TTSEngineInfo {

    /**
     * Creates a fresh instance on each call; nothing is cached.
     */
    public static boolean isSupportLanguage(String enginePackage, Locale locale) {
        return newInstance(enginePackage).isSupportLanguage(locale);
    }

    public static boolean isSupportZh(String enginePackage) {
        // Every listed package except the two SVOX_ constants gives true. Unlisted packages give
        // false, whereas newInstance gives unlisted packages Chinese, so for those the two methods
        // answer differently.
        switch (enginePackage) {
            case IFLYTEK_TTS:
            case IFLYTEK_SPEECHCLOUD:
            case IFLYTEK_SPEECHSUITE:
                return true; 

            case BAIDU_DUERSDK:
            case XIAOMI_MIBRAIN:
            case VIVO_AGENT_TTS:
            case VIVO_AI_SERVICE_TTS:
            case GOOGLE_ANDROID_TTS:
                return true; 

            case SVOX_PICO:
            case SVOX_CLASSIC:
            default:
                return false; 
        }
    }

    /**
     * Constructor arguments are (name, zh, en, ko). GOOGLE_ANDROID_TTS and any unlisted package
     * get all three languages. The SVOX_ packages lack Chinese, and the other listed packages lack
     * Korean.
     */
    private static TTSEngineInfo newInstance(String enginePackage) {
        switch (enginePackage) {
            case IFLYTEK_TTS:
            case IFLYTEK_SPEECHCLOUD:
            case IFLYTEK_SPEECHSUITE:
            case XIAOMI_MIBRAIN:
            case BAIDU_DUERSDK:
            case VIVO_AGENT_TTS:
            case VIVO_AI_SERVICE_TTS:
                return new TTSEngineInfo(enginePackage, true,true,false);

            case SVOX_PICO:
            case SVOX_CLASSIC:
                return new TTSEngineInfo(enginePackage, false,true,false);

            case GOOGLE_ANDROID_TTS:
            default:
                return new TTSEngineInfo(enginePackage, true,true, true);
        }
    }

    private static final String BAIDU_DUERSDK = "com.baidu.duersdk.opensdk";
    private static final String XIAOMI_MIBRAIN= "com.xiaomi.mibrain.speech";
    private static final String VIVO_AI_SERVICE_TTS = "com.vivo.aiservice";
    private static final String VIVO_AGENT_TTS = "com.vivo.agent";
    private static final String GOOGLE_ANDROID_TTS = "com.google.android.tts";

    private static final String SVOX_PICO = "com.svox.pico";
    private static final String SVOX_CLASSIC = "com.svox.classic";

    private static final String IFLYTEK_TTS = "com.iflytek.tts";
    private static final String IFLYTEK_SPEECHCLOUD = "com.iflytek.speechcloud";
    private static final String IFLYTEK_SPEECHSUITE = "com.iflytek.speechsuite";

    private String engineName;
    private boolean supportZh;
    private boolean supportEn;
    private boolean supportKo;

    private TTSEngineInfo(String engineName, boolean supportZh, boolean supportEn, boolean supportKo) {
        this.engineName = engineName;
        this.supportZh = supportZh;
        this.supportEn = supportEn;
        this.supportKo = supportKo;
    }

    private boolean isSupportLanguage(Locale locale){
        // Matches by substring of the language code. Example: "ko" selects supportKo, which is
        // true only for GOOGLE_ANDROID_TTS or an unlisted package. Any other language, such as
        // "fr", falls back to supportEn, which every instance sets true.
        String language = locale.getLanguage();
        if(language.contains("zh")){
            return supportZh;
        }else if(language.contains("en")){
            return supportEn;
        }else if(language.contains("ko")){
            return supportKo;
        }else {
            return supportEn;
        }
    }
}
