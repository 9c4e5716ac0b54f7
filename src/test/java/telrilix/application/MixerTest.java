package telrilix.application;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

import telrilix.application.FormComponents.Button;
import telrilix.application.FormComponents.ButtonScroll;
import telrilix.application.FormComponents.Slider;
import telrilix.application.SoundEngine.EffectGenerator;
import telrilix.application.SoundEngine.FXModule;
import telrilix.application.SoundEngine.Note;
import telrilix.application.SoundEngine.Pattern;
import telrilix.application.SoundEngine.Track;

/** The mixer (job 8) and the effects of its slots (job 9). */
public class MixerTest extends AppTest {

	private void dragKnob(Slider slider, float dx, float dy) {
		float x = slider.X + slider.SliderOffsetX + slider.PositionHorizont + slider.bitmap.getWidth() / 2f;
		float y = slider.Y + slider.PositionVertical + slider.bitmap.getHeight() / 2f;
		drag(x, y, x + dx / 2, y + dy / 2, x + dx, y + dy);
	}

	/** In the open effect chooser: scrolls the list by steps (10 px each) and presses done. */
	private void choose(int steps) {
		ButtonScroll scroll = field(area.m_frmChooseEffect, "m_button_effect_updown");
		float x = scroll.X + scroll.Width / 2, y = scroll.Y + scroll.Height / 2;
		if (steps != 0) drag(x, y, x, y + steps * 10 + Math.signum(steps) * 5);
		tap((Button) field(area.m_frmChooseEffect, "m_button_form_sound_done"));
	}

	private void changeForm(String button) {
		tap((Button) field(area.m_frmChangeEffect, button));
	}

	private byte[] render(String name) throws Exception {
		File file = content("Exported waves/" + name + ".wav");
		area.m_soundTracker.Generate(area.m_track, file.getPath());
		byte[] data = Files.readAllBytes(file.toPath());
		return Arrays.copyOfRange(data, 44, data.length);
	}

	@Test
	public void volumePanLightAndScrolling() {
		menu("Mixer");
		assertEquals(3, area.m_room);
		FXModule channel = area.m_FXModules[0];

		// Volume knob 50 px down its 150 px travel: 25 + 50 = 75 gives 0.5, shown as 60%.
		dragKnob(area.m_slider_volyme[0], 0, 50);
		assertEquals(75, area.m_slider_volyme[0].PositionVertical);
		assertEquals(0.5f, channel.Volyme, 1e-4f);
		assertEquals(0.6f, channel.GetVolymeWidthOffset(), 1e-4f);
		// Pan knob to the right end: full right; to the left end: full left.
		dragKnob(area.m_slider_pan[0], 40, 0);
		assertEquals(1f, channel.Pan, 1e-4f);
		dragKnob(area.m_slider_pan[0], -60, 0);
		assertEquals(-1f, channel.Pan, 1e-4f);
		assertEquals(0.8333f, area.m_FXModules[1].Volyme, 1e-3f);
		// Dragging a control never scrolls the mixer.
		assertEquals(0f, area.m_mixer_position, 0);

		// The light turns the channel off and on again, and shows it.
		tap(area.m_button_light[0]);
		assertFalse(channel.Enable);
		assertFalse(area.m_button_light[0].Pressed);
		tap(area.m_button_light[0]);
		assertTrue(channel.Enable);
		assertTrue(area.m_button_light[0].Pressed);

		// A drag on the free space above the panels scrolls by the drag: channel 2 takes channel
		// 1's place, and its slot there opens the chooser for channel 2.
		float fxX = area.m_button_fx[0][0].X;
		drag(400, 120, 320, 120, 250, 120);
		assertEquals(-150f, area.m_mixer_position, 0);
		assertEquals(fxX, area.m_button_fx[1][0].X, 0);
		tap(area.m_button_fx[1][0]);
		assertTrue(area.m_frmChooseEffect.Enable);
		assertSame(area.m_FXModules[1], area.m_frmChooseEffect.Channel);
		tap((Button) field(area.m_frmChooseEffect, "m_button_form_sound_exit"));
		assertFalse(area.m_frmChooseEffect.Enable);
		assertNull(area.m_FXModules[1].Effects[0].RefEffectName);
		// Scrolling stops 50 px right of the start.
		drag(100, 120, 400, 120, 700, 120);
		assertEquals(50f, area.m_mixer_position, 0);
	}

	@Test
	public void emptySlotChoosesFilledSlotChangesSettingsAndRemoves() {
		menu("Mixer");
		EffectGenerator slot = area.m_FXModules[0].Effects[1];
		Button button = area.m_button_fx[0][1];

		// An empty slot opens the chooser; four down the list (Delay, Delay Adv, Reverb,
		// Equalizer) is Distortion, which fills the slot with its defaults and names the button.
		tap(button);
		assertTrue(area.m_frmChooseEffect.Enable);
		assertFalse(area.m_frmChangeEffect.Enable);
		choose(4);
		assertFalse(area.m_frmChooseEffect.Enable);
		assertEquals("Distortion", slot.RefEffectName);
		assertEquals(Arrays.asList("Gain", "Output"), slot.Attributes);
		assertEquals(Arrays.asList("4.0", "0.5"), slot.Values);
		assertEquals("Distortion", button.Text);

		// A filled slot opens the change form; Settings opens the panel on that slot.
		tap(button);
		assertTrue(area.m_frmChangeEffect.Enable);
		assertFalse(area.m_frmChooseEffect.Enable);
		changeForm("m_button_settings");
		assertFalse(area.m_frmChangeEffect.Enable);
		assertTrue(area.m_frmEffectPanel.Enable);
		// Gain (1..20) to the top of its slider, then exit: the effect stays as it was.
		Slider[] sliders = field(area.m_frmEffectPanel, "m_sliders");
		assertEquals(2, sliders.length);
		dragKnob(sliders[0], 0, -150);
		tap((Button) field(area.m_frmEffectPanel, "m_button_form_sound_exit"));
		assertFalse(area.m_frmEffectPanel.Enable);
		assertEquals(Arrays.asList("4.0", "0.5"), slot.Values);
		// Again, with done: Gain is written at its maximum, and Output to the bottom, 0.
		tap(button);
		changeForm("m_button_settings");
		sliders = field(area.m_frmEffectPanel, "m_sliders");
		dragKnob(sliders[0], 0, -150);
		dragKnob(sliders[1], 0, 150);
		tap((Button) field(area.m_frmEffectPanel, "m_button_form_sound_done"));
		assertFalse(area.m_frmEffectPanel.Enable);
		assertEquals(Arrays.asList("20.0", "0.0"), slot.Values);

		// Change opens the chooser on the same slot: back up to Delay.
		tap(button);
		changeForm("m_button_change");
		assertFalse(area.m_frmChangeEffect.Enable);
		assertTrue(area.m_frmChooseEffect.Enable);
		assertEquals(1, area.m_frmChooseEffect.FXIndex);
		choose(-8);
		assertEquals("Delay", slot.RefEffectName);
		assertEquals(Arrays.asList("250", "0.4", "0.8", "0.5"), slot.Values);
		assertEquals("Delay", button.Text);

		// Remove empties it; the next tap opens the chooser again.
		tap(button);
		changeForm("m_button_remove");
		assertFalse(area.m_frmChangeEffect.Enable);
		assertNull(slot.RefEffectName);
		assertTrue(slot.Values.isEmpty());
		assertNull(button.Text);
		tap(button);
		assertTrue(area.m_frmChooseEffect.Enable);
	}

	@Test
	public void effectsAndTheLightAreHeardInTheRender() throws Exception {
		// Track 1 on channel 1 plays one short note of a sine instrument in a one-bar reference.
		wave("Instruments/Sine/a.wav", 4410, 440, 0, 0);
		area.AddTrack(15, "Track 1", false);
		assertTrue(area.m_track[15].LoadSoundBank("iSine"));
		Pattern pattern = new Pattern();
		pattern.m_notes.add(new Note(0, 16, 1f, 0f, 1));
		Track.AddPatternWithReference(pattern, area.m_track[15], true);
		Track.m_references.get(0).Width = 16;

		byte[] dry = render("dry");
		menu("Mixer");
		tap(area.m_button_fx[0][0]);
		choose(0);
		assertEquals("Delay", area.m_FXModules[0].Effects[0].RefEffectName);
		byte[] delay = render("delay");
		assertFalse(Arrays.equals(dry, delay));

		// Decay to its top through the settings: the echo is louder.
		tap(area.m_button_fx[0][0]);
		changeForm("m_button_settings");
		Slider[] sliders = field(area.m_frmEffectPanel, "m_sliders");
		dragKnob(sliders[1], 0, -150);
		tap((Button) field(area.m_frmEffectPanel, "m_button_form_sound_done"));
		assertEquals("0.9", area.m_FXModules[0].Effects[0].Values.get(1));
		byte[] decay = render("decay");
		assertFalse(Arrays.equals(delay, decay));

		// A channel turned off is silent; on again, it sounds as before.
		tap(area.m_button_light[0]);
		assertArrayEquals(new byte[decay.length], render("off"));
		tap(area.m_button_light[0]);
		assertArrayEquals(decay, render("on"));
	}
}
