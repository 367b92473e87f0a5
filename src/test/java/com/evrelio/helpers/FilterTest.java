/*
 * Checks each of Filter's methods against inputs whose right output is known: a ramp for avFilt, a
 * sampled sine for kalmanFilt and a counter for delay. The last case builds two Pendulums that
 * differ only in one argument and expects one's xpp to lag the other's.
 */
package com.evrelio.helpers;

import static org.junit.Assert.*;

import org.junit.Test;

import com.evrelio.objects.Pendulum;
import com.evrelio.testWorld.World;

public class FilterTest {

	@Test
	public void avFiltGivesTheSlopeOfARamp() {
		Filter f = new Filter(3, "");
		assertEquals(2.0 / 3, f.avFilt(2), 1e-12); //values not yet passed count as 0
		f.avFilt(4);
		// From the third call on, v minus the value three calls before is 2·3, so each result is 6
		// / 3 = 2.
		for (int k = 3; k < 10; k++)
			assertEquals(2, f.avFilt(2 * k), 1e-12);
	}

	@Test
	public void kalmanTracksTheCartsAcceleration() {
		Filter f = new Filter(3, "Kalman");
		double dt = 0.02, err = 0;
		for (int k = 1; k <= 300; k++) {
			// Acceleration -2 sin 2t is the second derivative of the position 0.5 sin 2t. The
			// first 100 steps (2 s) are skipped so the estimate can settle from its zero state.
			double t = k * dt, a = -2 * Math.sin(2 * t);
			double[][] y = f.kalmanFilt(dt, new double[][] {{0.5 * Math.sin(2 * t)}, {a}}, 0.01, 0.01, 0.01);
			if (k > 100)
				err = Math.max(err, Math.abs(y[2][0] - a));
		}
		assertTrue("error " + err, err < 0.05);
	}

	@Test
	public void delayShiftsByRoundedSteps() {
		Filter f = new Filter(3, "Kalman");
		for (int k = 1; k <= 10; k++)
			assertEquals(k > 5 ? k - 5 : 0, f.delay(k, 0.1, 0.02), 0); //round(0.1/0.02) = 5
		assertEquals(7, new Filter(3, "").delay(7, 0, 0.02), 0);
	}

	@Test
	public void pendulumDelaysXppByDelSteps() {
		World.magnx = 1000;
		// The two differ only in the 0 versus 0.1 argument; at 0.02 s a frame, late's xpp is
		// expected 5 frames behind.
		Pendulum now = new Pendulum(3, 0.1, 1.2, 0, 9.81, 0, 0.01, 3, false, false, 0, false);
		Pendulum late = new Pendulum(3, 0.1, 1.2, 0, 9.81, 0, 0.01, 3, false, false, 0.1, false);
		double[] xpp = new double[40];
		for (int k = 0; k < 40; k++) {
			// x = 500 + k² has a constant second difference of 2 px per frame.
			int x = 500 + k * k; //constant acceleration
			now.cartMove(x, 0);
			late.cartMove(x, 0);
			now.update(true, 0.02f, 0.3 * k, 3);
			late.update(true, 0.02f, 0.3 * k, 3);
			xpp[k] = now.getXpp();
			assertEquals(k < 5 ? 0 : xpp[k - 5], late.getXpp(), 1e-9);
		}
	}
}
