/*
 * Two audio quality presets, each pairing two label string ids with a sample rate, an AudioFormat
 * encoding constant, a command string and two integer settings. The chosen preset is stored in
 * BriteVelPrefs as a plain int rather than as the enum. getAudioQualityEnum turns that stored int
 * back into a preset, and saveAudioQualityEnum writes it.
 */
package org.britevel.android.enums;

import android.content.Context;
import android.media.AudioFormat;

import java.io.Serializable;

import org.britevel.android.R;
import org.britevel.android.utils.prefs.BriteVelPrefs;

public enum AudioQualityEnum implements Serializable {
    SR08_BR08(R.string.audiorecord_setting_smooth_quality,
            R.string.fpv_operation_select_config_smooth_quality,
            8000,
            AudioFormat.ENCODING_PCM_8BIT,
            "AT+MP3 -a", 68, 72),
    SR16_BR32(R.string.audiorecord_setting_high_quality,
            R.string.fpv_operation_select_config_high_quality,
            16000,
            AudioFormat.ENCODING_PCM_FLOAT,
            "AT+MP3 -h", 140, 36);

    /**
     * Stored preference values: 0 maps to SR08_BR08 and 1 maps to SR16_BR32.
     */
    public static final int AUDIO_QUALITY_SQ = 0;
    public static final int AUDIO_QUALITY_HQ = 1;
    public final int simpleNameId;
    public final int fullNameId;
    public final int sampleRate;
    public final int encodingConfig;
    public final String cmd;
    public final int singlePackageCount;
    public final int delayed;



    AudioQualityEnum(int simpleNameId, int fullNameId, int sampleRate, int encoding, String cmd, int singlePackageCount, int delayed) {
        this.simpleNameId = simpleNameId;
        this.fullNameId = fullNameId;
        this.sampleRate = sampleRate;
        this.encodingConfig = encoding;
        this.cmd = cmd;
        this.singlePackageCount = singlePackageCount;
        this.delayed = delayed;
    }

    /**
     * Converts the Android encoding constant into bits per sample. For example, SR16_BR32 holds
     * ENCODING_PCM_FLOAT and so gives 32. Any encoding outside the three checked gives 0.
     */
    public int getRealEncoding() {
        if (encodingConfig == AudioFormat.ENCODING_PCM_8BIT) return 8;
        else if (encodingConfig == AudioFormat.ENCODING_PCM_16BIT) return 16;
        else if (encodingConfig == AudioFormat.ENCODING_PCM_FLOAT) return 32;
        else return 0;
    }

    public static AudioQualityEnum getAudioQualityEnum(Context context) {
        int audioQuality = BriteVelPrefs.getInstance(context).getAudioQuality();
        // Only the exact value 1 selects the high preset; 0 or any other stored value falls back
        // to SR08_BR08.
        boolean isHQ = audioQuality == AUDIO_QUALITY_HQ;
        if(isHQ) return SR16_BR32;
        else return SR08_BR08;
    }

    public static void saveAudioQualityEnum(Context context, AudioQualityEnum audioQualityEnum) {
        BriteVelPrefs prefs = BriteVelPrefs.getInstance(context);
        // A switch on an enum throws NullPointerException for a null argument. The default branch
        // only matters if constants are added.
        switch (audioQualityEnum) {
            case SR16_BR32:
                prefs.setAudioQuality(AUDIO_QUALITY_HQ);
                break;
            case SR08_BR08:
                prefs.setAudioQuality(AUDIO_QUALITY_SQ);
                break;
            default:
                break;
        }
    }
}
