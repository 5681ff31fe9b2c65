package com.valriza.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

/**
 * Reads the stream line by line until it ends, on its own thread. When lines is null, every line
 * is still read and then dropped.
 */
final class LogStreamReader extends Thread {
	InputStream is;
	List lines;
	
	final LogService logService;

	LogStreamReader(LogService logService, InputStream is) {
		this.logService = logService;
		this.is = is;
	}
	LogStreamReader(LogService logService, InputStream is, List lines) {
		this.logService = logService;
		this.is = is;
		this.lines = lines;
	}
	

	@Override
	public final void run() {
		InputStreamReader isr = null;
		BufferedReader br = null;
		try {
			isr = new InputStreamReader(is);
			br = new BufferedReader(isr);
			String line = null;
			while ((line = br.readLine()) != null) {
				// lines is optional. Only the three-argument constructor sets it.
				if (lines != null) {
					lines.add(line);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
		
	}
}
