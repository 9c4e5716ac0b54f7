package telrilix.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import telrilix.application.FormComponents.Button;
import telrilix.application.FormComponents.ButtonScroll;
import telrilix.application.FormComponents.Slider;
import telrilix.application.SoundEngine.Pattern;
import telrilix.application.SoundEngine.Reference;
import telrilix.application.SoundEngine.SoundTracker;
import telrilix.application.SoundEngine.Track;

/** Audio patterns (job 13): switch to audio and back, and the audio settings form. */
public class AudioPatternTest extends AppTest {

	private void assertWidths(Pattern pattern, int width) {
		for (Reference r : Track.m_references) {
			assertEquals(pattern.PatternType, r.RefPattern.PatternType);
			assertEquals(width, r.Width);
		}
	}

	private void dragKnob(Slider slider, float dy) {
		float x = slider.X + slider.bitmap.getWidth() / 2f;
		float y = slider.Y + slider.PositionVertical + slider.bitmap.getHeight() / 2f;
		drag(x, y, x, y + dy / 2, x, y + dy);
	}

	@Test
	public void switchToAudioPickAFileWithFadesAndReverseAndBackToNotes() throws Exception {
		// 1280 sample frames make one unit of an audio pattern's width.
		wave("Audio samples/a.wav", 1280 * 20, 440, 0, 0);
		String file = wave("Audio samples/b.wav", 1280 * 90, 330, 0, 0).getPath();

		// Two references to one pattern on the top track: the second is a copy of the first.
		placeAndCopyReference();
		Pattern pattern = Track.m_references.get(0).RefPattern;
		assertEquals(2, Track.m_references.size());

		// An empty note pattern offers audio; its width is stored scaled by Tempo/10.
		tap(panel.m_button_musicroom_selector_swichToAudio);
		assertEquals(1, pattern.PatternType);
		assertWidths(pattern, (int) (64 * (SoundTracker.Tempo / 10f)));

		// While it has no file it can switch back to notes, one bar wide.
		tap(panel.m_button_musicroom_selector_swichToNotes);
		assertEquals(0, pattern.PatternType);
		assertWidths(pattern, 64);

		tap(panel.m_button_musicroom_selector_swichToAudio);
		assertEquals(1, pattern.PatternType);
		tap(panel.m_button_musicroom_selector_audioSettings);
		assertTrue(area.m_frmAudioSettings.Enable);

		// Scroll one file down (a.wav to b.wav), fade in to half, fade out to full, reverse.
		ButtonScroll scroll = field(area.m_frmAudioSettings, "m_buttonScroll_form_sound_instrument_updown");
		float x = scroll.X + scroll.Width / 2, y = scroll.Y + scroll.Height / 2;
		drag(x, y, x, y + 6, x, y + 12);
		dragKnob((Slider) field(area.m_frmAudioSettings, "m_slider_attack"), -25);
		dragKnob((Slider) field(area.m_frmAudioSettings, "m_slider_release"), -50);
		tap((Button) field(area.m_frmAudioSettings, "m_button_form_revers"));
		tap((Button) field(area.m_frmAudioSettings, "m_button_form_sound_done"));
		assertFalse(area.m_frmAudioSettings.Enable);

		assertEquals(file, pattern.AudioFile);
		assertEquals(128f, pattern.VolymeStart, 0);
		assertEquals(256f, pattern.VolymeEnd, 0);
		assertTrue(pattern.Reversed);
		assertNotNull(pattern.m_audio_osc);
		assertEquals(90, pattern.OriginalWidth);
		assertWidths(pattern, 90);

		// With a file the pattern no longer offers notes: a tap where the button was changes
		// nothing.
		tap(panel.m_button_musicroom_selector_swichToNotes);
		assertEquals(1, pattern.PatternType);
		assertWidths(pattern, 90);
	}
}
