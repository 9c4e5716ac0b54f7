/*
 * In-place sound processing on int sample arrays, most of it treating the array as interleaved
 * stereo with even indices in one channel and odd in the other: gain, clipping, fades, pan,
 * channel offset, sidechain ducking, soft distortion, resampling, a per-half-wave limiter, delay
 * and reverb. The echo effects build a wet copy with feedback and shape it through a three-band
 * equalizer; its filter state lives in an EQSTATE2 that init_3band_state prepares and do_3band
 * advances. Most methods change the array they receive and return it, while TimestretchPitch and
 * the lengthening modes of Delay and ReverbAdvance2 return a new array.
 */
package telrilix.application.SoundEngine;

public class SoundFunctions {

	static double vsa = (1.0 / 4294967295.0); // Very small amount (Denormal Fix)
	
	/**
	 * Fades the samples just before toLength linearly: with timeToDecreaseVolyme 4 and toLength
	 * 10, indices 7, 8 and 9 are scaled by 4/4, 3/4 and 2/4. If the array is shorter than
	 * toLength, it is returned as soon as the index reaches its end.
	 */
	public static int [] DecreaseVolymeEnd(int[] sound, int timeToDecreaseVolyme, int toLength)
	{	
		double DecreaseVolyme = timeToDecreaseVolyme;
		for (int i = 0; i < toLength; i++){

			if (i > toLength-timeToDecreaseVolyme)
			{
				if (sound.length<=i)return sound;
				sound[i] = (int) Math.round((sound[i]*DecreaseVolyme)/timeToDecreaseVolyme);
				DecreaseVolyme--;
			}
		}
		return sound;		
	}
	public static int [] PeakClipper(int[] sound, short whenToClip)
	{
		for (int i = 0; i < sound.length; i++){
			if (sound[i]> whenToClip)
			{
				sound[i] = whenToClip;
			}
			else if (sound[i]< -whenToClip)
			{
				sound[i] = -whenToClip;
			}
		}		
		return sound;
	}
	
	public static int [] Volyme(int[] sound, float volyme)
	{
		for (int i = 0; i < sound.length; i++) {			
			// The cast truncates toward zero, so 5 × 0.5 gives 2.
			sound[i] = (int) (sound[i]*volyme);
		}
		return sound;
	}
	
	public static int[] SpecialLimiter(int[] sound)
	{
		// Even and odd indices are limited separately, so each channel's half waves are found on
		// their own.
		sound = SpecialLimiterMono(sound, 0);
		sound = SpecialLimiterMono(sound, 1);
		return sound;
	}
	
	public static int[] SpecialLimiterMono(int[] sound, int offset)
	{
		int halfSoundWaveCount = 0;
		byte toggle = -1;
		byte toggleS = -1;
		
		// prep array
		for (int i = offset; i < sound.length; i+=2) {
			if (sound[i] > 0) {
				toggle = 1;
			} else if (sound[i] < 0) {
				toggle = 0;
			}
			
			if (toggle != toggleS) { // new wave
				halfSoundWaveCount++;
			}	
			toggleS = toggle;
		}
		int [] waveDotIndex_start = new int [halfSoundWaveCount];
		int [] waveDotIndex_highest = new int [halfSoundWaveCount];
		
		int  startIndex = 0;
		int  highestValue = 0;
		halfSoundWaveCount = 0;
		
		toggle = -1;
		toggleS = -1;
		
		boolean once = true;
		boolean halfWaveToggle1 = false;
		boolean halfWaveToggle2 = false;
		
		for (int i = offset; i < sound.length; i+=2) {
			if (sound[i] > 0) {
				toggle = 1;
			} else if (sound[i] < 0) {
				toggle = 0;
			}
			
			if (toggle != toggleS) {
				
				// The first sign change only starts tracking. Each later change records the half
				// wave just finished; the last one is recorded after the loop.
				if (once == true) {
					once = false;
				} else {
					waveDotIndex_start[halfSoundWaveCount] = startIndex;
					waveDotIndex_highest[halfSoundWaveCount] = highestValue;
					halfSoundWaveCount++;
				}
			}		
			if (toggle == 1) {
				if (halfWaveToggle1 == false) {
					startIndex = i;
					halfWaveToggle1 = true;	
					halfWaveToggle2 = false;
				}
				if (sound[i] > highestValue) {
					highestValue = sound[i];
				}
			} else if (toggle == 0) {
				if (halfWaveToggle2 == false) {
					startIndex = i;
					halfWaveToggle2 = true;	
					halfWaveToggle1 = false;
				}
				if (sound[i] < highestValue) {
					highestValue = sound[i];
				}
			}
			toggleS = toggle;
		}
		if (once == false) {
			waveDotIndex_start[halfSoundWaveCount] = startIndex;
			waveDotIndex_highest[halfSoundWaveCount] = highestValue;
		}
		
		// scale down half waves whose peak exceeds the 16-bit range
		for (int i = 0; i < waveDotIndex_highest.length; i++) {
			if (waveDotIndex_highest[i] != 0.0) {
				if (waveDotIndex_highest[i] > 32767 || waveDotIndex_highest[i] < -32768) {
					float pro = 0.0f;		
					
					if (waveDotIndex_highest[i] > 32767) {
						// A peak of 40000 gives pro ≈ 0.819, which brings the peak to 32767; a
						// peak of -40000 gives about the same factor.
						pro = (float)32767 / waveDotIndex_highest[i];
					} 
					else if (waveDotIndex_highest[i] < -32768) {
						pro = (float) -32768 / waveDotIndex_highest[i];
					}
					
					// scale half wave
					int waveEnd = 0;
					// A half wave runs to the next one's start, or to the array's end for the last
					// one; k steps by 2, so only this channel is scaled.
					if (i+1 >= waveDotIndex_start.length) {
						waveEnd = sound.length;		
					} else {
						waveEnd = waveDotIndex_start[i+1];
					}
					for (int k = waveDotIndex_start[i]; k < waveEnd; k +=2) {
						sound[k] = (int) (sound[k] * pro);
					}		
				}
			}
		}
		
		return sound;
	} 
	public static int[] TimestretchPitch(int[] sound, float time) {

		// Resamples by linear interpolation: time 0.5 doubles the length, and output 3 is sound[1]
		// + 0.5 × (sound[2] − sound[1]); time 2 halves it. Positions whose next sample would lie
		// past the end become 0.
		int newSampleCount = (int) (sound.length/time);
		int[] newSound = new int[newSampleCount];
		
		for (int i = 0; i < newSound.length; i++) {
			
		
			float indX = 0;
			float iTime = i*time;
			
			if (iTime+1 < sound.length) {
				indX = sound[(int) iTime];
				
				int indY = sound[(int) (i*time+1)];			
				float indYY = indY - indX;
				float timeSolution = iTime - (int) iTime;
				
				newSound[i] = (int) (indX + (indYY * timeSolution));
				
			} else {
				newSound[i] = 0;
			}
		}
		return newSound;	
	}
	
	public static int[] Delay(int[] sound, int delaySamples, float decay, float low, float high, boolean continueReverb)
	{
		// One EQ state filters every echo sample in turn, so its filter memory runs continuously
		// through the loop.
		EQSTATE2 es = init_3band_state(new EQSTATE2(), 1880, 11000, 480000);
		es.lg = low;
		es.mg = low;
		es.hg = high;
		if (continueReverb == true) {
			// Twelve delay lengths of silence are appended so the echoes can ring out past the
			// original end.
			int [] newSound = new int[sound.length + delaySamples*12];
			for (int i = 0; i < newSound.length; i++) {
				if (i < sound.length) {
					newSound[i] = sound[i];
				} else {
					newSound[i] = 0;
				}
			} 
			
			// Writes ahead into the same buffer, so each echo is read again later and echoed once
			// more, and each repeat shrinks by decay and the EQ.
			for (int i = 0; i < newSound.length - delaySamples; i++) {
				newSound[i + delaySamples] +=  do_3band(es,  newSound[i] * decay);
			}
			return newSound;
		} else {
			// Without the extension, echoes that would land past the array's end are dropped.
			for (int i = 0; i < sound.length - delaySamples; i++) {
				sound[i + delaySamples] +=  do_3band(es,  sound[i] * decay);
			}
			return sound;
		}
	}
	
	public static int[] DelayAdvance(int[] sound, int delaySamples, float decay, float reverbVolyme)
	{
		
		int[] newSound = new int[sound.length];
		
		for (int i = 0; i < newSound.length; i++) {
		  newSound[i] = 0;
		}
		
		// Wet signal with feedback, damped at low and high before being mixed in. A delay at or
		// beyond the length adds nothing.
		for (int i = 0; i < newSound.length-delaySamples; i++)
		{
		  newSound[i + delaySamples] = (int) ((sound[i]*decay) + (newSound[i]*decay));
		}
		newSound = Equalizer(newSound, 1080, 10000, 480000, 0.1f, 1, 0.1f);
		
		for (int i = 0; i < sound.length; i++)
		{
		  sound[i] += (int)(newSound[i]*reverbVolyme);
		}
		
		return sound;
	}

	public static int[] ReverbAdvance2(int[] sound, float reverbTime, float decay, float taps, float reverbVolyme, boolean continueReverb)
	{
		if (continueReverb == true) {
			int[] soundOld = sound.clone();
			int dSamples = 0;
			// The buffer grows once by the sum over all taps; reverbEngine never changes the
			// length.
			for (int i = 0; i < taps; i++) {
				// With reverbTime 10, tap 0 adds 10 samples and tap 1 adds (8 + 15·sin 1) × 352.8
				// + 10, about 7285.
				dSamples += (int)(((i*8) + (float)Math.sin(i)*15) * 44.1f * 8 + reverbTime);
			}
			sound = new int [soundOld.length + dSamples];
			for (int i = 0; i < sound.length; i++) {
				if (i >= soundOld.length) {
					sound[i] = 0;
				} else {
					sound[i] = soundOld[i];
				}
			}
		}
		
		for (int i = 0; i < taps; i++) {
			// Each tap runs the engine again on the previous result, with a delay of i×8 plus a
			// sin(i)×15 wobble on top of reverbTime.
			sound = reverbEngine(sound, ((i*8) + (float)Math.sin(i)*15) + reverbTime, decay, reverbVolyme);
		}
		return sound;
	}
	private static int[] reverbEngine(int[] sound, float reverbTime, float decay, float reverbVolyme)
	{
		
		// Uses 44.1 samples per unit of reverbTime. The wet buffer is longer by the delay, but
		// only its first sound.length entries are mixed back, so the length stays the same.
		int delaySamples = (int)(44.1f*reverbTime);
		int[] newSound = new int[sound.length + delaySamples];
		
		for (int i = 0; i < newSound.length-delaySamples; i++)
		{
		  newSound[i + delaySamples] = (int) ((sound[i]*decay) + (newSound[i]*decay));
		}
		newSound = Equalizer(newSound, 1080, 10000, 480000, 0.6f, 1, 0.6f);
		
		for (int i = 0; i < sound.length; i++)
		{
		  // The wet signal is subtracted, which mixes it in with inverted sign.
		  sound[i] -= (int)(newSound[i]*reverbVolyme);
		}
		
		return sound;
	}

	public static int[] Equalizer(int[] sound, int lowFreq, int highFreq, int mixFreq, float lowGain, float middleGain, float highGain)
	{
		EQSTATE2 es = new EQSTATE2();
		// A fresh state on every call, so no filter memory carries over between calls.
		es = init_3band_state(es, lowFreq, highFreq, mixFreq);
		es.lg = lowGain;
	    es.mg = middleGain;
	    es.hg = highGain;
		return do_3band(es, sound);
	}
	
	public static EQSTATE2 init_3band_state(EQSTATE2 es, int lowfreq, int highfreq, int mixfreq) {
		es.lg = 1.0;
		es.mg = 1.0;
		es.hg = 1.0;
		
		// Coefficient 2·sin(π·f/mix): 1080 at 480000 gives about 0.0141, and higher corner
		// frequencies give larger coefficients and filters that follow faster.
		es.lf = 2 * Math.sin(Math.PI * ((double)lowfreq / mixfreq));
		es.hf = 2 * Math.sin(Math.PI * ((double)highfreq / mixfreq));
		
		return es;
	}
	/**
	 * Two chains of four one-pole low-pass stages split the sample. l is the low-pass at lf, h is
	 * the input from three calls earlier minus the low-pass at hf, and m is the rest, so with all
	 * gains 1 the result equals the input from three calls earlier. State in es carries over
	 * between calls, so one EQSTATE2 serves one continuous stream.
	 */
	public static double  do_3band(EQSTATE2 es, double sample) {
		// low
		es.f1p0 += (es.lf * (sample   - es.f1p0)) + vsa;
		es.f1p1 += (es.lf * (es.f1p0 - es.f1p1));
		es.f1p2 += (es.lf * (es.f1p1 - es.f1p2));
		es.f1p3 += (es.lf * (es.f1p2 - es.f1p3));
		
		double l = es.f1p3;
		
		// high
		es.f2p0 += (es.hf * (sample   - es.f2p0)) + vsa;
		es.f2p1 += (es.hf * (es.f2p0 - es.f2p1));
		es.f2p2 += (es.hf * (es.f2p1 - es.f2p2));
		es.f2p3 += (es.hf * (es.f2p2 - es.f2p3));
		
		double h = es.sdm3 - es.f2p3;
		
		// mid
		double m = es.sdm3 - (h + l);
		
		l *= es.lg;
		m *= es.mg;
		h *= es.hg;
		
		// Shifts the three-sample history that h and m are taken from.
		es.sdm3 = es.sdm2;
		es.sdm2 = es.sdm1;
		es.sdm1 = sample;             
		
		return (l + m + h);
	}
	/**
	 * Filters even indices and then odd indices as two streams through the same state. Only the
	 * three-sample history is cleared between the two passes, and the filter stages carry over
	 * from the even pass.
	 */
	public static int[] do_3band(EQSTATE2 es, int[] samples) {
		
		double vsa = (1.0 / 4294967295.0); // Very small amount (Denormal Fix)
		
		for (int i = 0; i < samples.length; i+=2) {

			// low
			es.f1p0 += (es.lf * (samples[i]   - es.f1p0)) + vsa;
			es.f1p1 += (es.lf * (es.f1p0 - es.f1p1));
			es.f1p2 += (es.lf * (es.f1p1 - es.f1p2));
			es.f1p3 += (es.lf * (es.f1p2 - es.f1p3));
			
			double l = es.f1p3;
			
			// high
			es.f2p0 += (es.hf * (samples[i]   - es.f2p0)) + vsa;
			es.f2p1 += (es.hf * (es.f2p0 - es.f2p1));
			es.f2p2 += (es.hf * (es.f2p1 - es.f2p2));
			es.f2p3 += (es.hf * (es.f2p2 - es.f2p3));
			
			double h = es.sdm3 - es.f2p3;
			
			// mid
			double m = es.sdm3 - (h + l);
			
			l *= es.lg;
			m *= es.mg;
			h *= es.hg;
			
			es.sdm3 = es.sdm2;
			es.sdm2 = es.sdm1;
			es.sdm1 = samples[i];             
			
			samples[i] = (int)(l + m + h);
		}
		
		es.sdm3 = 0.0;
		es.sdm2 = 0.0;
		es.sdm1 = 0.0;	
		
		for (int i = 1; i < samples.length; i+=2) {
			// low
			es.f1p0 += (es.lf * (samples[i]   - es.f1p0)) + vsa;
			es.f1p1 += (es.lf * (es.f1p0 - es.f1p1));
			es.f1p2 += (es.lf * (es.f1p1 - es.f1p2));
			es.f1p3 += (es.lf * (es.f1p2 - es.f1p3));
			
			double l = es.f1p3;
			
			// high
			es.f2p0 += (es.hf * (samples[i]   - es.f2p0)) + vsa;
			es.f2p1 += (es.hf * (es.f2p0 - es.f2p1));
			es.f2p2 += (es.hf * (es.f2p1 - es.f2p2));
			es.f2p3 += (es.hf * (es.f2p2 - es.f2p3));
			
			double h = es.sdm3 - es.f2p3;
			
			// mid
			double m = es.sdm3 - (h + l);
			
			l *= es.lg;
			m *= es.mg;
			h *= es.hg;
			
			es.sdm3 = es.sdm2;
			es.sdm2 = es.sdm1;
			es.sdm1 = samples[i];             
			
			samples[i] = (int)(l + m + h);
		}
		return samples;
	}
	
	/**
	 * Delays one channel by splitStereo frames. For an even-length array, a positive value moves
	 * the odd indices and a negative one the even indices. With 3 and length 10, indices 9 and 7
	 * take samples 3 and 1; the loop walks backward so each source is read before it is
	 * overwritten. The first 2×|splitStereo| entries of both channels are then zeroed.
	 */
	public static int[] StereoSpliter(int[] sound, int splitStereo)
	{
		int channelOffset = 0;
		
		if (splitStereo<0) {
			splitStereo = Math.abs(splitStereo);
			channelOffset = 1;
		}
		splitStereo =splitStereo*2;
		for (int i = sound.length-channelOffset-1; i >= splitStereo; i -= 2){
			sound[i] = sound[i-splitStereo];
		}
		for (int i = 0; i < splitStereo; i++) {
			sound[i]= 0;
		}
		
		return sound;
	}
	
	public static int[] Sidechaining(int[] sound, int offset, float volyme)
	{
		if (volyme == 1) return sound;
		
		// Gain ramps from volyme up to 1 in steps of (1−volyme)/offset and restarts every offset+1
		// samples: offset 4 and volyme 0.2 give 0.2, 0.4, 0.6, 0.8, 1.0 and then 0.2 again. A
		// volyme of exactly 1 returns the sound untouched.
		double volymePerSample = ((double)1/offset)*(1-volyme);
		double volymesteps = volyme;
		int toOffset = 0;
		
		for (int i = 0; i < sound.length; i++) {
			sound[i] = (int) (sound[i]*volymesteps);
			volymesteps += volymePerSample;
			if (volymesteps > 1) volymesteps = 1;
			
			if (toOffset >= offset) {
				volymesteps = volyme;
				toOffset = 0;
			}
			
			toOffset++;
		}
		
		// Then multiplies 1512-sample windows by a ramp falling from 1511/1512 to 0. The first
		// window ends on the last full-gain sample before the first restart, which softens the
		// drop to volyme.
		int windowStart = 0;
		int smoothLength = 1512;
		float smoothVolymeSteps = 1 / (float)smoothLength;
		float smoothVolyme = 1;
		while (true)
		{  
			windowStart = (windowStart + ((offset-smoothLength)+1));
			if (windowStart >= sound.length) 	return sound;
			for (int i = windowStart; i < windowStart + smoothLength && i < sound.length; i++) {
				smoothVolyme += -smoothVolymeSteps;
				sound[i] = (int) (sound[i]*smoothVolyme);
			}
			smoothVolyme = 1;
			windowStart += smoothLength-1;
		} 
	}
	
	public static int[] FadeInOut(int[] sound, int attack, int release)
	{
		// Attack is forced to at least 1 so the step stays finite. Fade-in factors run 0, 1/a, 2/a
		// and so on, so attack 4 gives 0, 0.25, 0.5 and 0.75.
		if (attack < 1) attack = 1;
		float volymePerSample = 1 / (float)attack;
		float volymePerSampleR = 1 / (float)release;
		float volyme = 0.0f;
		float volyme2 = 0.0f; // start
		
		for (int i = 0; i < attack; i++) {
			if (i >= sound.length) break;
			sound[i] = (int)(sound[i]*volyme);
			volyme += volymePerSample;
		}
		// The fade-out walks back from the last sample, starting at gain 0, over release−1 samples
		// or until the gain passes 1.
		for (int i = (sound.length-1); i>sound.length-release; i--) { // reversed		 
			sound[i] = (int)(sound[i]*volyme2);
			volyme2 += volymePerSampleR;
			if (volyme2 > 1) break;
		}
		return sound;
	}

	public static int[] Pan(int[] sound, float pan)
	{
		if (pan != 0) {
			float left;
			float right;
			
			// Pan in −1..1 is halved, and a positive value moves left into right. Pan 1 makes the
			// right half of each channel and silences the left; −1 mirrors this, and 0 leaves the
			// sound untouched. An odd final sample is left as it is.
			pan = pan / 2;
			
			float pan2 = Math.abs(pan);
			float _pan = 1 - pan;
			float _pan2 = 1-pan2;

			int i = 0; int i1 = 1;
			while (i < sound.length) {
				left = sound[i];
				if (i1 >= sound.length) break;
				right = sound[i1];
				
				if (pan > 0) {
					right = (right * _pan) + (left * pan);
					left = left * (1 - pan*2);
				} else if (pan < 0) {
					left = (left * _pan2) + (right * pan2);
					right = right * (1 - pan2*2);
				}
		
				sound[i] = (int) left; sound[i1] = (int) right;
				i+=2;i1+=2;
			}
		}
		return sound;
	}
	
	/**
	 * Applies the same mix as Pan to two parallel mono arrays; soundMono2 must be at least as long
	 * as soundMono.
	 */
	public static void PanSingle(int[] soundMono, int[] soundMono2, float pan)
	{
		float left;
		float right;
		
		pan = pan / 2;
		
		float pan2 = Math.abs(pan);
		float _pan = 1 - pan;
		float _pan2 = 1-pan2;

		for (int i = 0; i < soundMono.length; i++) {
			left = soundMono[i]; right = soundMono2[i];
			
			
			if (pan > 0) {
				right = (right * _pan) + (left * pan);
				left = left * (1 - pan*2);
			} else if (pan < 0) {
				left = (left * _pan2) + (right * pan2);
				right = right * (1 - pan2*2);
			}
			
			soundMono[i] = (int) left; soundMono2[i] = (int) right;
		}
	}
	
	public static int[] Distorotion(int[] sound, double gain, double output) {
		
		double heigh = 32767;
		double toUnit = 1/heigh;

		
		for (int i = 0; i < sound.length; i++) {
			// Soft clipping: the sample is scaled to ±1 by 32767, gain is applied, tanh is taken
			// and the result is scaled back. For example, 16384 with gain 2 gives tanh(1) × 32767
			// ≈ 24955 before output.
			sound[i] = (int) ((Math.tanh((sound[i]*toUnit)*gain)*heigh)*output);
		}
		return sound;
	}
}
