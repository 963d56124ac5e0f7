/*
 * Stand-in for the WebRTC mobile echo canceller (native code this project can't have): a plain
 * canceller that passes the near-end frame through, taking the noise-suppressed frame where
 * there is one.
 */
package com.branodex;

public class MobileAEC {

	public enum AggressiveMode {
		MILD, MEDIUM, HIGH, AGGRESSIVE, MOST_AGGRESSIVE
	}

	private boolean prepared = false;

	public MobileAEC(Object samplingFrequency) {
	}

	public MobileAEC setAecmMode(AggressiveMode mode) {
		return this;
	}

	public MobileAEC prepare() {
		prepared = true;
		return this;
	}

	public MobileAEC farendBuffer(short[] farendBuf, int numOfSamples) {
		if (!prepared) {
			throw new IllegalStateException("not prepared");
		}
		return this;
	}

	public void echoCancellation(short[] nearendNoisy, short[] nearendClean, short[] out,
			short numOfSamples, short delay) {
		if (!prepared) {
			throw new IllegalStateException("not prepared");
		}
		// Far-end samples are ignored, so no echo is removed, unlike WebRTC's AECM, which cancels
		// the buffered far-end echo.
		short[] near = nearendClean != null ? nearendClean : nearendNoisy;
		System.arraycopy(near, 0, out, 0, numOfSamples);
	}
}
