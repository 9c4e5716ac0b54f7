package telrilix.application.SoundEngine;

/**
 * State of the three-band equalizer in SoundFunctions (init_3band_state, do_3band).
 */
public class EQSTATE2 {

	// Filter #1 (low band)
	public double lf = 0;     // frequency
	public double f1p0 = 0;   // poles
	public double f1p1 = 0;
	public double f1p2 = 0;
	public double f1p3 = 0;

	// Filter #2 (high band)
	public double hf = 0;     // frequency
	public double f2p0 = 0;   // poles
	public double f2p1 = 0;
	public double f2p2 = 0;
	public double f2p3 = 0;

	// Sample history buffer
	public double sdm1 = 0;
	public double sdm2 = 0;
	public double sdm3 = 0;

	// Gain controls
	public double lg = 0;     // low
	public double mg = 0;     // mid
	public double hg = 0;     // high
}
