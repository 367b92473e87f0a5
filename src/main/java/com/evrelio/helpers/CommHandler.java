package com.evrelio.helpers;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import com.fazecast.jSerialComm.SerialPort;
import com.fazecast.jSerialComm.SerialPortEvent;
import com.fazecast.jSerialComm.SerialPortMessageListener;

/**
 * Serial link to the handle: sends one command a line and keeps the latest acceleration that
 * the device sends, one decimal number a line.
 */
public class CommHandler {

	// Static, as writeData is: the one open port, null before connect and after close
	private static SerialPort port;

	public volatile double data; //latest acceleration [m/s^2]

	public void connect(String portName) throws IOException {
		SerialPort p = SerialPort.getCommPort(portName);
		if (!p.openPort())
			throw new IOException("Cannot open port " + portName);
		// Each whole line is read on jSerialComm's event thread, so a frame never waits
		p.addDataListener(new SerialPortMessageListener() {
			public int getListeningEvents() {
				return SerialPort.LISTENING_EVENT_DATA_RECEIVED;
			}
			public byte[] getMessageDelimiter() {
				return new byte[] {'\n'};
			}
			public boolean delimiterIndicatesEndOfMessage() {
				return true;
			}
			public void serialEvent(SerialPortEvent event) {
				try {
					data = Double.parseDouble(new String(event.getReceivedData(), StandardCharsets.US_ASCII).trim());
				} catch (NumberFormatException e) {
					// not a reading: keep the last one
				}
			}
		});
		port = p;
	}

	public static void writeData(String command) {
		SerialPort p = port;
		if (p == null)
			return;
		byte[] line = (command + "\n").getBytes(StandardCharsets.US_ASCII);
		p.writeBytes(line, line.length);
	}

	public void close() {
		if (port == null)
			return;
		port.removeDataListener();
		port.closePort();
		port = null;
	}
}
