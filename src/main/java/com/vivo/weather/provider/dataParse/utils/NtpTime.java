package com.vivo.weather.provider.dataParse.utils;

import android.content.Context;
import android.os.SystemClock;

import app.weather.db.WeatherLog;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Queries public NTP servers over UDP port 123 and returns the corrected wall-clock time in
 * milliseconds since 1970, or 0 when no reply could be used.
 */
public class NtpTime {
	private static NtpTime instance = null;
	private Context mContext;
	/**
	 * Servers are tried in list order until one name resolves.
	 */
	private static final ArrayList ntpServers = new ArrayList();
	
	/**
	 * Creates the shared instance on the first call; later calls ignore their context.
	 */
	public static NtpTime getInstance(Context context) {
		if (instance == null) {
			instance = new NtpTime(context.getApplicationContext());
		}
		return instance;
	}
	
	public NtpTime(Context context) {
		mContext = context.getApplicationContext();
	}

	static {
		ntpServers.add("2.asia.pool.ntp.org");
		ntpServers.add("time.gpsonextra.net");
		ntpServers.add("asia.pool.ntp.org");
		ntpServers.add("pool.ntp.org");
		ntpServers.add("1.cn.pool.ntp.org");
	}
	public static long getNtpTime(){

		long ntpTime = 0;
		InetAddress address = null;
		int nSize = ntpServers.size();
		for (int i = 0; i < nSize; i++) {
			try {
				address = InetAddress.getByName(ntpServers.get(i).toString());
			} catch (Exception e) {
				WeatherLog.verbose("NtpTime", "request time failed: " + e);
			}
			if (address == null) {
				continue;
			}
			
			// only the first resolvable server is queried
			DatagramSocket socket = null;
			try {
				socket = new DatagramSocket();
				// Receive waits at most 10 s; a timeout throws and the method returns 0 without
				// trying the next server.
				socket.setSoTimeout(10 * 1000);
				byte[] bytes = new byte[48];
				DatagramPacket request = new DatagramPacket(bytes, bytes.length, address, 123);
				int leap = 0;
				int version = 3;
				int mode = 3;
				// Leap 0, version 3, mode 3 (client): 0<<6 | 3<<3 | 3 = 27.
				bytes[0] = (byte) (leap << 6 | version << 3 | mode);
				
				
				// get current time and write it to the request packet
				long requestTime = System.currentTimeMillis();
				// elapsedRealtime is monotonic, so the round trip is not skewed if the wall clock
				// changes meanwhile.
				long requestTicks = SystemClock.elapsedRealtime();
				// The server echoes these bytes back as the originate timestamp.
				writeTimestamp(bytes, BYTE_TRANSMIT, requestTime);
				socket.send(request);
				
				
				// read the response
				DatagramPacket response = new DatagramPacket(bytes, bytes.length);
				// The reply overwrites the request buffer, so every field read below comes from
				// the server.
				socket.receive(response);
				long responseTicks = SystemClock.elapsedRealtime();
				// Derived from the monotonic interval rather than a second currentTimeMillis call.
				final long responseTime = requestTime + (responseTicks - requestTicks);
				
				
				// extract the results
				leap = (bytes[0] >> 6) & 0x3;
				mode = bytes[0] & 0x7;
				// Masked so the byte reads as 0 to 255.
				int stratum = bytes[1] & 0xff;
				final long originateTime = readTimestamp(bytes, BYTE_ORIGINATE);
				final long receiveTime = readTimestamp(bytes, BYTE_RECEIVE);
				final long transmitTime = readTimestamp(bytes, BYTE_TRANSMIT);
				
				// check validity of response
				checkServerReply(leap, mode, stratum, transmitTime);
				
				// calculate clock offset
				final long clockOffset = ((receiveTime - originateTime) + (transmitTime - responseTime)) / 2;
				
				// display the round trip time and the clock offset
				final long roundTripTime = responseTicks - requestTicks - (transmitTime - receiveTime);
				// With originate 900, receive 1000, transmit 1001 and response 950, the offset is
				// (100 + 51) / 2 = 75 ms and the round trip is 50 - 1 = 49 ms.
				WeatherLog.debug("NtpTime", "round trip: " + roundTripTime + "ms, " + "clock offset: " + clockOffset + "ms");
				
				// save time result
				ntpTime = responseTime + clockOffset;
				return ntpTime;
			} catch (Exception e) {
				WeatherLog.debug("NtpTime", "request time failed: " + e);
				// Any failure after resolving ends the search with 0.
				return 0;
			} finally {
				if (socket != null) {
					socket.close();
				}
				WeatherLog.debug("NtpTime", " ntpTime = " + ntpTime);
			}

		}
		
		// Reached only when no server name resolved, leaving 0.
		return ntpTime;
	}
	
	// Offset of the transmit timestamp.
	private static final int BYTE_TRANSMIT = 40;
	
	// Offset of the receive timestamp.
	private static final int BYTE_RECEIVE = 32;
	
	// Offset of the originate timestamp.
	private static final int BYTE_ORIGINATE = 24;
	
	/*
	 * Writes time as a 64-bit NTP timestamp (seconds plus fraction); the last byte is random.
	 */
	private static void writeTimestamp(byte[] buf, int index, long time) {
		// A zero time becomes an all-zero timestamp, which readTimestamp maps back to 0.
		if (time == 0) {
			// left zero-filled
			Arrays.fill(buf, index, index + 8, (byte) 0);
			return ;
		}
		// tv_sec -- all seconds are since January 1, 1970 GMT
		long seconds = time / 1000;
		// time ref uses January 1, 1900 as origin
		seconds += 2208988800L;
		
		// milliseconds part
		long fraction = time - (1000 * (seconds - 2208988800L));
		// scaled to a 32-bit binary fraction
		fraction = (fraction * 4294967296L) / 1000;
		
		// Big-endian: four seconds bytes, then the fraction; 500 ms gives fraction 2147483648
		// (0x80000000).
		buf[index++] = (byte) (seconds >> 24);
		buf[index++] = (byte) (seconds >> 16);
		buf[index++] = (byte) (seconds >> 8);
		buf[index++] = (byte) (seconds >> 0);
		buf[index++] = (byte) (fraction >> 24);
		buf[index++] = (byte) (fraction >> 16);
		buf[index++] = (byte) (fraction >> 8);
		// Only the top 24 fraction bits are sent, so the random byte changes the value by under
		// 1/2^24 s (about 60 ns).
		buf[index++] = (byte) (255.0 * Math.random());
	}
	
	/*
	 * Reads a 64-bit NTP timestamp and converts it to milliseconds since 1970; an all-zero timestamp gives 0.
	 */
	private static long readTimestamp(byte[] buf, int index) {
		long seconds = readUnsignedInt(buf, index);
		long fraction = readUnsignedInt(buf, index + 4);
		
		if (seconds == 0 && fraction == 0) {
			return 0;
		}
		// Fraction 0x80000000 converts back to 500 ms.
		return ((seconds - 2208988800L) * 1000) + ((fraction * 1000L) / 0x100000000L);
	}
	
	/*
	 * Read 4 bytes and return as unsigned long.
	 */
	private static long readUnsignedInt(byte[] buf, int index) {
    	int b0 = buf[index];
    	int b1 = buf[index + 1];
    	int b2 = buf[index + 2];
    	int b3 = buf[index + 3];
    	// Each signed byte is lifted to 0 to 255, so 0xFF counts as 255, not -1; b0 is the most
    	// significant.
    	long result = (((long)((b1 & 0x80) == 0x80 ? (b1 & 0x7F) + 128 : b1)) << 16) + (((long)((b0 & 0x80) == 0x80 ? (b0 & 0x7F) + 128 : b0)) << 24) 
    			 + (((long)((b2 & 0x80) == 0x80 ? (b2 & 0x7F) + 128 : b2)) << 8) + ((b3 & 0x80) == 0x80 ? (b3 & 0x7F) + 128 : b3);
    	return result;
	}
	
	/**
	 * Rejects leap 3, modes other than 4 and 5, stratum 0 or above 15, and a zero transmit
	 * timestamp.
	 */
	private static void checkServerReply(int leap, int mode, int stratum, long transmitTime) throws InvalidServerReplyException {
		if (leap == 3) {
			throw new InvalidServerReplyException("unsynchronized server");
		}
		
		if (mode != 4 && mode != 5) {
			throw new InvalidServerReplyException("untrusted mode: " + mode);
		}
		
		if (stratum == 0 || stratum > 15) {
			throw new InvalidServerReplyException("untrusted stratum: " + stratum);
		}
		
		if (transmitTime == 0) {
			throw new InvalidServerReplyException("zero transmitTime");
		}
	}

	static class InvalidServerReplyException extends Exception {

	    public InvalidServerReplyException(String message) { 
	    	super(message); 
	    }
	}
}
