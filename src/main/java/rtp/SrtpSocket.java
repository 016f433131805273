/*
 * Sends RTP packets through a ring of 300 preallocated 1300-byte slots shared by a producer and a
 * background sender thread. mSemaphore counts free slots and mSignal counts queued packets, while
 * mTcourant and mSendSeq are the producer and sender indexes. A producer calls acquireBuffer,
 * fills the payload, may call writeTimestamp and markPayload, then sendPacket, which stamps the
 * sequence number, encrypts the slot and queues it. init creates the SRTP session from the SSRC
 * and key set earlier, and packets are protected only between start and close.
 */
package rtp;

import android.content.Context;

import com.motorola.mobiledesktop.manager.RdpNetworkManager;
import com.motorola.mobiledesktop.srtp.SessionBuilder;
import com.motorola.srtp.SRtp;

import app.rennerix.ProxyDatagramSocket;
import app.util.AppLog;

import lombok.SneakyThrows;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.SecureRandom;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class SrtpSocket implements Runnable {

	private final static String TAG = "SRTP_RtpSocket";
	
	private Semaphore mSemaphore, mSignal;
	private Thread mThread;
	
	private byte[][] mBufferBak;
	private int mBufferCount, mSeq = 0;
	private int mSendSeq,mTcourant;
	private int mSsrc;
	private char[] mKeyString = new char[30];
	private long mSessionId = 0;
	private DatagramPacket[] mPacketsBak;

	private long mClock=0;
	private int mDPort = -1;
	
	private SRtp mSRtp;
	private String mKey;
	
	private Object mObjSync = new Object();
	private boolean mStop = true;
	private InetAddress mAddr;
	
	private Context mContext;
	
	
	public SrtpSocket(Context ctx, InetAddress addr) {
		
		mBufferCount = 300;
		mBufferBak = new byte[mBufferCount][];
		
		mPacketsBak = new DatagramPacket[mBufferCount];
		resetFifo();
		
		mAddr = addr;
		mContext = ctx;
		mSRtp = new SRtp();
		mKey = randomString(30);
		
		// Headers are built in place: byte 0 is 0x80 (RTP version 2), byte 1 holds payload type 96
		// plus the marker bit, bytes 2 to 3 the sequence, 4 to 7 the timestamp and 8 to 11 the
		// SSRC.
		for (int i=0; i<mBufferCount; i++) {
			mBufferBak[i] = new byte[1300];
			// The packet starts with length 1; sendPacket later swaps in the protected bytes and
			// their length.
			mPacketsBak[i] = new DatagramPacket(mBufferBak[i], 1);
			mBufferBak[i][0] = (byte) Integer.parseInt("10000000",2);
			mBufferBak[i][1] = 96;
		}
		createSocket();
	}
	
	private void resetFifo() {
		
		mTcourant = 0;
		mSendSeq = mTcourant;
		mSemaphore = new Semaphore(mBufferCount);
		mSignal = new Semaphore(0);
	}
	
	private void initSrtp(){
		
		int ret = -1;
		ret = mSRtp.init();
		if (ret == 0) {
			AppLog.debug(TAG, "srtpInit finished");
		}else {
			AppLog.debug(TAG, "srtpInit failed:"+ret);
		}
	}
	
	private void shutdownSrtp(){
		// shutdown SRTP lib
		mSRtp.shutdown();
	}
	
	private void writeHeader(){
		// Only the low 16 bits of the incremented counter are written, so the sequence goes from
		// 65535 to 0 on the wire.
		writeBigEndian(mBufferBak[mTcourant],++mSeq,2,4);
	}
	
	public void close(){
		
        AppLog.debug(TAG, "close, mStop: " + mStop);
		// mStop starts true and only start clears it. So close does nothing before start and
		// acts once after it.
		if (mStop)
			return;
		mStop = true;
		if (mSocket != null) {
			if (!mSocket.isClosed()){
				mSocket.close();
				AppLog.debug(TAG, "close socket");
			}
			mSocket = null;
		}

		// The id is cleared after destroying the session so a later init creates a fresh one.
		if (mSessionId != 0) {
			AppLog.debug(TAG, "close mSessionId: " + mSessionId);
			mSRtp.destroySession(mSessionId);
			mSessionId = 0;
		}
		shutdownSrtp();
	}
	
	/**
	 * Advances the producer index and wakes the sender without writing a header or protecting the
	 * slot, so the slot's packet goes out with the data it already holds.
	 */
	public void commitPacket(){
		if (mThread == null) {
			mThread = new Thread(this);
			mThread.start();
		}
		
		if (++mTcourant >= mBufferCount) {
			mTcourant = 0;
		}
		mSignal.release();
	}

	public void init(int dport) {
        AppLog.debug(TAG, "init");
		mDPort = dport;

		initSrtp();
		createSrtpSession();
    }

	public void setSsrc(int ssrc) {

    	mSsrc = ssrc;
    	for (int i=0; i<mBufferCount; i++) {
			writeBigEndian( mBufferBak[i], ssrc, 8, 12);
		}
	}
	
	public long getSessionId(){
		return mSessionId;
	}
	
	public String getKey() {
		return mKey;
	}
	
	public void markPayload(){
		mBufferBak[mTcourant][1] |= 0x80;
	}
	
	private DatagramSocket mSocket;
	public void createSocket() {
		// Binds the socket to the local address and a random port
		if(mSocket == null){
	        AppLog.debug(TAG, "create socket");
			try {
				// The network manager's connection state picks a proxy datagram socket or a plain
				// one; both start unbound so bind chooses the address.
				if(RdpNetworkManager.getInstance(mContext).isRenneRixConnected()){
					mSocket = new ProxyDatagramSocket(null);
				}else{
					mSocket = new DatagramSocket(null);
				}
				if (!mSocket.isBound()) {
					mSocket.bind(new InetSocketAddress(mAddr, 0));
			        AppLog.debug(TAG, "bind  ,phone ip: " + mAddr + " ,port: " + mSocket.getLocalPort());
				} else {
			        AppLog.debug(TAG, "have bound ,Socket: " + mSocket.toString());
				}
			} catch (Exception e) {
		        AppLog.error(TAG, "mSocket.bind error! ", e);
				
				// Called from the constructor, this reports code 1 with session id 0.
				SessionBuilder.getInstance(mContext).notifySessionError(
						1, mSessionId, getDestPort(), e.toString());
			}
		}
		
	}
	
	@SneakyThrows
	public byte[] acquireBuffer() {
		mSemaphore.acquire();
		byte [] buffer = mBufferBak[ mTcourant ];
		buffer[1] &= 0x7F;//~0x80
		return buffer;
	}
	
	public void start(){
		mStop = false;
        AppLog.debug(TAG, "start");
	}
	
	@Override
	public void run() {
		try {
			// The thread exits after four seconds with nothing queued.
			while (mSignal.tryAcquire(4, TimeUnit.SECONDS)) {

				try {
					if(mSocket != null)
						mSocket.send(mPacketsBak[mSendSeq]);
				}  catch (Exception e) {
			        AppLog.warn(TAG, "socket ioException: " + mSessionId + ", " + e.toString());
					// Both values are copied because close clears them; the error is reported only
					// if the socket was running.
					long sessionId = mSessionId;
					boolean stop = mStop;
					close();
					if (!stop) {
						SessionBuilder.getInstance(mContext).notifySessionError(
								2, sessionId, getDestPort(), e.toString());
					}
				}
				if (++mSendSeq>=mBufferCount) {
					mSendSeq = 0;
				}
				// Freeing the slot only after the send keeps the producer from overwriting a
				// packet still waiting.
				mSemaphore.release();
			}
		} catch (Exception e) {
	        AppLog.debug(TAG, "Thread exception: " + e.toString());
		}
		synchronized (mObjSync) {
			// Resets only while no slot is held by a caller, so nothing queued or half written is lost.
			Semaphore free = mSemaphore;
			if (free.tryAcquire(mBufferCount)) {
				resetFifo();
				free.release(mBufferCount);
			}
		    // Cleared under the lock sendPacket checks, so the next packet starts a new sender
		    // thread.
		    mThread = null;
		}
        AppLog.debug(TAG, "thread exit!");

	}
	
	public int getDestPort() {
		return mDPort;
	}
	
	private void createSrtpSession(){
		
        AppLog.debug(TAG, "createSession");
		if(mSessionId == 0){
			// A nonzero id from an earlier init is kept rather than replaced.
			mSessionId = mSRtp.createSession(mSsrc, mKey.toCharArray());
		}
		
		if (mSessionId != 0) {
	        AppLog.debug(TAG, "mSessionId:" + mSessionId);
			SessionBuilder.getInstance(mContext).notifySessionStarted(mSessionId, getDestPort());
		} else {
	        AppLog.error(TAG, "createSession failed!");
			SessionBuilder.getInstance(mContext).notifySessionError(1, mSessionId, getDestPort(), "Create SRTP session failed");
		}
	}
	
	public void setClockRate(long clock) {
		mClock = clock;
	}

	public void writeTimestamp(long timestamp){
		// Converts to clock ticks: with mClock 90000, an input of 1,000,000,000 gives
		// 1,000,000,000/100*90/10000 = 90,000. Integer division drops remainders, and the result
		// is 0 until setClockRate is called.
		writeBigEndian( mBufferBak[mTcourant],timestamp / 100L * (mClock / 1000L) / 10000L, 4, 8);
	}
	
	private void writeBigEndian(byte[] buffer, long val, int begin, int end){
		// Fills buffer[begin..end) with the least significant byte last; 258 over 2..4 gives
		// buffer[2]=1, buffer[3]=2.
		for ( int i = --end ; i >= begin; i--) {
			buffer[i] = (byte) (val % 256);
			val >>= 8;
		}
	}
	
	public void setDestination(InetAddress dest, int dport){
        AppLog.debug(TAG, "dport:" + dport);
		mDPort = dport;
		for (int i=0; i<mBufferCount; i++) {
			mPacketsBak[i].setPort(dport);
			mPacketsBak[i].setAddress(dest);
		}
	}
	
	private String randomString(int slen){
		
		String BASE = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
		SecureRandom rd = new SecureRandom();
		StringBuffer sb = new StringBuffer();
		for ( int i = 0; i < slen; i++) {
			// Each character is drawn uniformly from the 62 in BASE.
			sb.append(BASE.charAt(rd.nextInt(62)));
		}
		return sb.toString();
	}

	public void setKey(String key) {
		mKey = key;
	}
	
	public void sendPacket(int len){
		
		if(len == 0) return;

		writeHeader();
		
		if (mSessionId != 0 && !mStop) {
			byte[] protectData = mSRtp.protect(mSessionId, mBufferBak[mTcourant], len);
			// A failed protect drops the packet and frees its slot; the next call reuses it.
			if (protectData == null || protectData.length == 0) {
		        AppLog.debug(TAG, "protectData null");
				mSemaphore.release();
				return;
			}
			// The packet now carries the protected copy, while mBufferBak keeps the plain slot for
			// reuse.
			mPacketsBak[mTcourant].setData(protectData);
			mPacketsBak[mTcourant].setLength(protectData.length);

			if (++mTcourant >= mBufferCount) {
				mTcourant = 0;
			}
			mSignal.release();

			// Checking under mObjSync pairs with run clearing mThread under it, so a packet queued
			// as the old thread exits still gets a sender.
			synchronized (mObjSync) {
				if (mThread == null) {
					mThread = new Thread(this);
					mThread.start();
				}
			}

		} else {
	        AppLog.debug(TAG, "mSessionId: " + mSessionId + " ,mStop: " + mStop);
		}

	}
	
}
