/*
 * Drives CommHandler through a socat pseudo-terminal pair and through a path with no port behind
 * it. The first case writes a reading on the device end and polls data until the listener thread
 * has parsed it, then sends a command and polls the device end for its bytes. The second calls the
 * static writeData and close with no port open and expects connect to throw. Because port is
 * static, the first case must close in finally so the second starts with none.
 */
package com.evrelio.helpers;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CommHandlerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void readingsReachDataAndCommandsReachDevice() throws Exception {
		// a pseudo-terminal pair: the program's end and the device's end
		File host = new File(tmp.getRoot(), "host"), dev = new File(tmp.getRoot(), "dev");
		// raw,echo=0 passes bytes unchanged and sends no echo, so the device end reads only what
		// writeData sent.
		Process socat = new ProcessBuilder("socat", "PTY,raw,echo=0,link=" + dev, "PTY,raw,echo=0,link=" + host).start();
		CommHandler comm = new CommHandler();
		try {
			// socat makes its links asynchronously: wait up to 100 × 50 ms = 5 s for both.
			for (int w = 0; w < 100 && !(host.exists() && dev.exists()); w++)
				Thread.sleep(50);
			comm.connect(host.getPath());
			try (FileOutputStream out = new FileOutputStream(dev); FileInputStream in = new FileInputStream(dev)) {
				out.write("-1.25\n".getBytes());
				// data is written on jSerialComm's event thread, so poll; the exact compare works
				// because "-1.25" parses exactly.
				for (int w = 0; w < 100 && comm.data != -1.25; w++)
					Thread.sleep(50);
				assertEquals(-1.25, comm.data, 0);

				CommHandler.writeData("e");
				// Wait for both bytes of "e\n".
				for (int w = 0; w < 100 && in.available() < 2; w++)
					Thread.sleep(50);
				byte[] got = new byte[in.available()];
				in.read(got);
				assertEquals("e\n", new String(got));
			}
		} finally {
			comm.close();
			socat.destroy();
		}
	}

	@Test
	public void withoutPortWritesAndClosesAreHarmlessAndConnectThrows() {
		// No open port here, so writeData returns without writing.
		CommHandler.writeData("17");
		new CommHandler().close();
		try {
			new CommHandler().connect(new File(tmp.getRoot(), "none").getPath());
			fail("connect to a missing port");
		} catch (Exception expected) {
		}
		CommHandler.writeData("c");
	}
}
