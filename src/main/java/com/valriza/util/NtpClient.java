package com.valriza.util;

import android.os.SystemClock;

import com.valriza.LogTag;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Simple SNTP client that queries a time server over UDP port 123.
 */
public final class NtpClient {
	private long ntpTime;
	private long referenceRealtime;
	private long roundTripDelay;
	
	/**
	 * @param host NTP server host
	 * @return true if the time was received
	 */
	public final boolean requestTime(String host) {
		LogTag.verbose("requestTime(): host=%s", host);
		boolean succeeded = false;
		
		DatagramSocket socket = null;
		
		try { 
			socket = new DatagramSocket();
			// A reply that does not arrive within 20 seconds ends the request as a failure.
			socket.setSoTimeout(20 * 1000);
			
			InetAddress address = InetAddress.getByName(host);
			
			// bytes[40-43] = seconds since 1900-01-01 of originTime
			// bytes[44-46] = fraction of the second (milliseconds * 2^32 / 1000), upper three bytes
			// bytes[47]    = random
			
			// bytes[0]: The leap-seconds indicator, protocol-version-number, and mode.
			//   0x1b == 00 011 011
			//   | Field                   | Bits
			//   | 闰秒指示                | bits(1-0) (00 == 0)
			//   | Ntp protocol version    | bits(2-4) (011 == 3)
			//   | Mode = 3 (Client Mode)  | bits(5-7) (011 == 3)
			//
			// bytes[1]: The stratum.
			// bytes[2]: The maximum interval between successive messages.
			// bytes[3]: The precision of the system clock.
			// bytes[4-7]: The round trip time to the primary reference source.
			// bytes[8-11]: The nominal frequency error of the local clock.
			// bytes[12-15]: Dispersion
			// bytes[16-23]: The time at which the clock was last set or corrected. The first four bytes are
			//               the seconds field and the last four bytes are the fraction field.
			// bytes[24-31]: The time at which the request departed the client.
			// bytes[32-39]: The time at which the request arrived at the server.
			// bytes[40-47]: The time at which the reply departed the server.
			byte[] bytes = new byte[48];
			byte mode = (byte) 0x1b;
			bytes[0] = mode;
			
			DatagramPacket packet = new DatagramPacket(bytes, bytes.length, address, 123);
			
			long originTime = System.currentTimeMillis();
			long originRealtime = SystemClock.elapsedRealtime();
			
			long originTimeInSeconds = originTime / 1000L; // div, 秒
			long originTimeInMilliseconds = originTime - (originTimeInSeconds * 1000L); // remainder, 毫秒
			// For 500 ms this gives 500 * 2^32 / 1000 = 0x80000000, stored as 80 00 00 in bytes
			// 44-46.
			long originTimeFraction = originTimeInMilliseconds * 0x100000000L / 1000L; // 0x100000000L=2^32
			
			// seconds between 1900-01-01 and 1970-01-01
			originTimeInSeconds += 2208988800L; 
			
			bytes[40] = (byte) (originTimeInSeconds >> 24);
			bytes[41] = (byte) (originTimeInSeconds >> 16);
			bytes[42] = (byte) (originTimeInSeconds >> 8);
			bytes[43] = (byte) (originTimeInSeconds >> 0);
			
			bytes[44] = (byte) (originTimeFraction >> 24);
			bytes[45] = (byte) (originTimeFraction >> 16);
			bytes[46] = (byte) (originTimeFraction >> 8);
			// This low byte is not part of originTimeFraction.
			bytes[47] = (byte) (Math.random() * 0xff);
			
			socket.send(packet);
			
			// The reply is written into the same buffer, overwriting the request bytes.
			DatagramPacket receiveBuffer = new DatagramPacket(bytes, bytes.length);
			socket.receive(receiveBuffer);
			
			long returnRealtime = SystemClock.elapsedRealtime();
			// clockOffset = ((receiveTime - originTime) + (transmitTime - returnTime)) / 2;
			long returnTime = originTime + (returnRealtime - originRealtime);
			
			// In the reply, offset 24 holds the client transmit time the server echoes back.
			long echoedOriginTime = readNtpTimestampMillis(bytes, 24);
			long receiveTime = readNtpTimestampMillis(bytes, 32);
			long transmitTime = readNtpTimestampMillis(bytes, 40);
			
			// This is the locally measured elapsed time minus the time the server held the
			// request.
			long roundTripDelay = (returnRealtime - originRealtime) - (transmitTime - receiveTime);
			long clockOffset = (((receiveTime - echoedOriginTime) + (transmitTime - returnTime)) / 2);
			// ntpTime and referenceRealtime come from the same moment. Use them together to
			// project the current time.
			ntpTime = returnTime + clockOffset; 
			referenceRealtime = returnRealtime;
			this.roundTripDelay = roundTripDelay;
			succeeded = true;
			
		} catch (Exception e) {
			LogTag.error("request time failed: " + e);
		} finally {
			if (socket != null) {
				socket.close();
			}
		}
		
		return succeeded;
	}
	
	public final long getNtpTime() {
		return ntpTime;
	}

	public final long getReferenceRealtime() {
		return referenceRealtime;
	}

	private static long readUnsignedInt(byte[] bytes, int offset) {
		byte b0 = bytes[offset];
		byte b1 = bytes[offset + 1];
		byte b2 = bytes[offset + 2];
		byte b3 = bytes[offset + 3];

		// This turns each signed byte back into 0-255. For example, 0x90 (-112) gives 0x10 + 0x80
		// = 144.
		return ((long) ((b0 & 0x80) == 0x80 ? (b0 & 0x7f) + 0x80 : (int) b0) << 24) 
				+ ((long) ((b1 & 0x80) == 0x80 ? (b1 & 0x7f) + 0x80 : (int) b1) << 16)
				+ ((long) ((b2 & 0x80) == 0x80 ? (b2 & 0x7f) + 0x80 : (int) b2) << 8) 
				+ ((b3 & 0x80) == 0x80 ? (b3 & 0x7f) + 0x80 : (int) b3);
	}
	
	/**
	 * @param bytes
	 * @param offset 
	 * @return version of milliseconds
	 */
	private static long readNtpTimestampMillis(byte[] bytes, int offset) {
		// Converts seconds since 1900 to milliseconds since 1970. A fraction of 0x80000000 adds
		// 500 ms.
		return (readUnsignedInt(bytes, offset) - 2208988800L) * 1000L // seconds
				+ ((readUnsignedInt(bytes, offset + 4) * 1000L) / 0x100000000L); // fraction
	}
}
