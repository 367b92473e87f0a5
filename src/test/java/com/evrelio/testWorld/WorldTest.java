/*
 * Runs the two screens' logic frame by frame with fixed DT, sending keys and mouse moves through
 * InputHandler and checking World, its Pendulum and the CSV files saved on R. The world, input and
 * runTime fields are rebuilt or advanced by the helpers, so each case calls open, or builds its
 * own World, first. Static state such as the screen sizes, the filename and the blank-out flag
 * outlives a case, so cases set it themselves or clear it.
 */
package com.evrelio.testWorld;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.badlogic.gdx.Input.Keys;
import com.evrelio.helpers.CommHandler;
import com.evrelio.helpers.InputHandler;
import com.evrelio.screens.CalibrationScreen;
import com.evrelio.screens.TestScreen;

/**
 * The jobs of the pendulum and calibration screens, joined as the screens join them, without
 * a display: World with an unconnected CommHandler, driven through InputHandler.
 */
public class WorldTest {

	private static final float DT = 0.02f;
	// l, m, m0, frict, grav, tstart, tlen, initial, delay, manwidth, filt (as SetupScreen)
	private static final double[] DATAS = {3, 0.1, 1.2, 0, 9.81, 5, 0.5, 0.01, 0, 0.17, 3};

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private World world;
	private InputHandler input;
	private float runTime;

	/**
	 * Both cart positions are set to 640 so the first frames see no motion. The 5 frames run
	 * before any key is pressed.
	 */
	private void open(boolean pd, boolean dim) {
		TestScreen.gameWidth = 1280;
		TestScreen.gameHeight = 800;
		// DATAS is cloned so no World can change the values the next case reads.
		world = new World(400, 640, DATAS.clone(), new CommHandler(), pd, false, dim, false);
		input = new InputHandler(null, world, 1280, 800, 1280, 800);
		world.getPend().setXprev(640);
		world.getPend().setXcur(640);
		frames(5);
	}

	/**
	 * runTime keeps rising across calls within a case, as a screen's clock would.
	 */
	private void frames(int n) {
		for (int k = 0; k < n; k++) {
			runTime += DT;
			world.update(DT, runTime);
		}
	}

	/**
	 * One keystroke: down, then up.
	 */
	private void press(int key) {
		input.keyDown(key);
		input.keyUp(key);
	}

	/**
	 * Returns at most the given number of lines, fewer if the file ends first.
	 */
	private List<String> head(String path, int lines) throws IOException {
		List<String> out = new ArrayList<String>();
		try (BufferedReader r = new BufferedReader(new FileReader(path))) {
			for (String l; out.size() < lines && (l = r.readLine()) != null;)
				out.add(l);
		}
		return out;
	}

	@Test
	public void practiceRunSimulatesUntilTend() {
		open(false, false);
		press(Keys.S);
		assertTrue(world.isRunning());
		frames(10);
		input.mouseMoved(700, 300);
		frames(10);
		// Pendulum time counts only the 20 frames after S, not the 5 run in open.
		assertEquals(20 * DT, world.getPend().getT(), 1e-4);
		assertNotEquals(0.01, world.getPend().getFi(), 1e-3);
		// The mouse at 700 against the start at 640 gives 700 - 640 = 60.
		assertEquals(60, world.getPend().getX1(), 0);
		// 2000 frames are 40 s, past tend, after which World must report ready.
		frames(2000);
		assertTrue(world.isReady());
		assertTrue(world.getPend().getT() >= world.tend);
	}

	@Test
	public void blankOutTestSavesItsTimesAndRestartClearsIt() throws IOException {
		open(false, false);
		InputHandler.setFilename(tmp.getRoot() + "/blank");
		press(Keys.D);
		assertTrue(world.isRunning() && World.isSblankout());
		frames(10);
		// R must save the times and clear the static blank-out flag, or later cases would start in
		// blank-out.
		press(Keys.R);
		assertFalse(World.isSblankout());
		List<String> csv = head(tmp.getRoot() + "/blank_" + String.format("%.1f_%.1f_0.csv", 3.0, 0.0), 5);
		assertEquals("t_start;t_off", csv.get(3));
		assertEquals("5.0;0.5", csv.get(4));
	}

	@Test
	public void restartSavesTheRunAndCountsFiles() throws IOException {
		open(false, false);
		PrintStream stdout = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// The first save goes to a missing folder. Its failure is printed, so System.out is
		// swapped to catch it and restored in finally.
		InputHandler.setFilename(tmp.getRoot() + "/missing/run");
		press(Keys.S);
		frames(10);
		System.setOut(new PrintStream(printed));
		try {
			press(Keys.R);
		} finally {
			System.setOut(stdout);
		}
		assertTrue(printed.toString().contains("creation failed"));
		assertTrue(world.isReady());
		assertEquals(0, world.getPend().getT(), 0);

		InputHandler.setFilename(tmp.getRoot() + "/run");
		press(Keys.S);
		frames(10);
		press(Keys.P); // flags the row the next frame fills
		frames(10);
		press(Keys.R);
		// Index 1: the failed save still counted.
		String fileId = tmp.getRoot() + "/run_" + String.format("%.1f_%.1f_1", 3.0, 0.0);
		List<String> csv = head(fileId + ".csv", 40);
		assertEquals("Balance results for " + fileId, csv.get(0));
		assertEquals("t [s]; x1 [px]; fi [rad]; xpp [px/s^2]; acc. [m/s^2]; disturb", csv.get(5));
		int flagged = 0;
		for (int k = 6; k < csv.size(); k++) {
			String[] row = csv.get(k).split(";");
			if (row[5].equals("1.0")) {
				flagged++;
				// P came after 10 frames, so the flagged row is the 11th, at t = 11 · 0.02 = 0.22
				// s.
				assertEquals(11 * DT, Double.parseDouble(row[0]), 1e-4);
			}
		}
		assertEquals(1, flagged);
		// the failed save emptied the table, so the rows are the second run's 20
		assertEquals(20 * DT, Double.parseDouble(csv.get(6 + 19).split(";")[0]), 1e-4);
	}

	@Test
	public void calibrationRecordsPositionAndDeviceReading() throws IOException {
		CalibrationScreen.gameWidth = 1280;
		CalibrationScreen.gameHeight = 800;
		CommHandler comm = new CommHandler();
		// No port is connected, so data is set directly as the device reading.
		world = new World(400, 640, comm, DATAS.clone(), false);
		input = new InputHandler(null, world, 1280, 800, 1280, 800);
		assertTrue(world.isCalibr());
		comm.data = 0.5;
		frames(3);
		input.mouseMoved(100, 300);
		frames(3);
		String name = "vbtest" + System.nanoTime();
		InputHandler.setFilename(name);
		press(Keys.R);
		// Saved in the working folder, not tmp, so the nanoTime name keeps runs apart and finally
		// deletes the file.
		File saved = new File("Calibration_" + name + "_0.csv");
		try {
			List<String> csv = head(saved.getPath(), 7);
			assertEquals("t [s]; x1 [px]; xpp [px/s^2]; acc. [m/s^2]; acc. filtered [m/s^2]", csv.get(0));
			String[] row = csv.get(6).split(";");
			assertEquals(5, row.length);
			assertEquals(6 * DT, Double.parseDouble(row[0]), 1e-4);
			assertEquals(100, Double.parseDouble(row[1]), 0); //the cart moved from 0 to 100
			assertEquals(0.5, Double.parseDouble(row[3]), 0);
			assertTrue(world.isCalibr());
		} finally {
			saved.delete();
		}
	}

	/**
	 * Returns the largest |fi| over 500 frames (10 s) after S.
	 */
	private double largestAngle(boolean pd, boolean dim) {
		open(pd, dim);
		press(Keys.S);
		double most = 0;
		for (int k = 0; k < 500; k++) {
			frames(1);
			most = Math.max(most, Math.abs(world.getPend().getFi()));
		}
		return most;
	}

	@Test
	public void pdControlKeepsThePendulumUp() {
		// Starting from 0.01 rad, PD control holds the angle under 0.05 rad; without it the
		// pendulum falls past 1 rad, with dim off and on.
		assertTrue(largestAngle(true, false) < 0.05);
		assertTrue(largestAngle(false, false) > 1);
		assertTrue(largestAngle(true, true) < 0.05);
		assertTrue(largestAngle(false, true) > 1);
	}

	private double angleAfterRun(boolean push) {
		open(true, false);
		press(Keys.S);
		frames(50);
		if (push)
			press(Keys.P);
		frames(10);
		return world.getPend().getFi();
	}

	@Test
	public void disturbancePushesThePendulum() {
		// The two runs differ only in the P press, so any change in fi comes from the push.
		assertTrue(Math.abs(angleAfterRun(true) - angleAfterRun(false)) > 1e-5);
	}
}
