/*
 * Builds the voice-prompt screen under Robolectric's TextToSpeech shadow and completes the
 * engine's initialisation by hand. It then lays out the prompt list and clicks a row to check
 * which text is spoken.
 */
package org.britevel.android.activities.sound;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.speech.tts.TextToSpeech;

import androidx.recyclerview.widget.RecyclerView;

import org.britevel.android.R;
import org.britevel.services.android.impl.core.enums.TTSMessageEnum;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Locale;

/**
 * The voice-prompt test screen (started by the host: nothing in the app opens it) lists every
 * prompt; tapping one speaks its text.
 */
@RunWith(RobolectricTestRunner.class)
public class SoundTestActivityTest {

    @Test
    public void tappingAPromptSpeaksItsText() {
        // Registers US English as available in the shadow engine before the screen creates its
        // TextToSpeech.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        SoundTestActivity activity = Robolectric.buildActivity(SoundTestActivity.class).setup().get();
        // Runs work posted to the main looper during setup before the shadow engine is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // The shadow does not call the init listener itself; calling it with SUCCESS makes the
        // screen speak its connected message.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(activity.getString(R.string.message_connected), tts.getLastSpokenText());

        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // A RecyclerView creates no child rows until it is measured and laid out; a height of 4000
        // leaves room for the rows the click needs.
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        assertEquals(TTSMessageEnum.values().length, list.getAdapter().getItemCount());
        // The list is not scrolled, so child 1 is the row for TTSMessageEnum.values()[1].
        list.getChildAt(1).performClick();
        assertEquals(activity.getString(TTSMessageEnum.values()[1].getMessageRes()), tts.getLastSpokenText());
    }
}
