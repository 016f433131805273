/*
 * Base for SRTP media senders: the constructor builds one SrtpSocket with a random SSRC, and every
 * method except start and stop forwards to that socket. Subclasses read from fis into buffer and
 * pass lengths to sendData. initialize creates the SRTP session from the socket's key at that
 * moment, so a key given through setKey must be set before initialize.
 */
package rtp;

import android.content.Context;

import java.io.InputStream;
import java.net.InetAddress;
import java.security.SecureRandom;

public abstract class RtpSession {
	
	protected SrtpSocket sender = null;
	protected byte[] buffer;
	protected InputStream fis = null;
	protected long mSsrc = 0;
	
	public RtpSession(Context ctx,InetAddress localAddr){
		
		// This value becomes the socket's SSRC, which is written into every packet header; mSsrc
		// gets a separate draw.
		int id = new SecureRandom().nextInt();
		mSsrc = new SecureRandom().nextInt();
		sender = new SrtpSocket(ctx,localAddr);
		sender.setSsrc(id);
	}
	
	public void setInputStream(InputStream fis){
		this.fis = fis;
	}
	
	public long getSessionId(){
		return sender.getSessionId(); 
	}
	
	public String getKey(){
		return sender.getKey();
	}
	
	public void setDestination(InetAddress dest, int dport){
		sender.setDestination(dest, dport);
	}
	
	protected void sendData(int len){
		sender.sendPacket(len);
	}
	
	public void setKey(String key){
		sender.setKey(key);
	}
	
	public void initialize(int dPort){
		sender.init(dPort);
	}
	
	public void close(){
		sender.close();
	}
	
	/** Starts the stream. */
	public abstract void start();

	/** Stops the stream. */
	public abstract void stop();

    /**
     * Each of the first five samples replaces the average outright. Later samples are blended into
     * a mean weighted by up to 700 earlier samples, for example average 40 with _currentSamples 1
     * and a new sample of 60 gives (40*1+60)/2 = 50.
     */
    protected static class RateEstimator {
        private int _sampleCount = 0;
        private float _average = 0.0f;
        private int _maxSamples = 700;
        private float _currentSamples = 0.0f;
        private long _sum=0;//计数器
        private long _estimationWindow=0;//第一个采样点
        private long _totalOffset = 0;
        private long _windowSize = 10L*1000000000;  // 10 second window
        private boolean _windowStarted = false;
        
        public void addSample(long value) {
            _sum+=value;
            // When the summed samples pass the window, the sum restarts and this sample is
            // corrected by the elapsed time since the window began, minus everything takeEstimate
            // has returned.
            if (_sum > _windowSize) {
                    _sum=0;
            	    long currentTime  = System.nanoTime();
            	    // A negative difference means the clock reads earlier than the stored start,
            	    // so the window restarts as on first use.
            	    if ( !_windowStarted ||  currentTime -_estimationWindow < 0){
            		    // (re)start the estimation window
            		    _estimationWindow = currentTime;
            	    	_windowStarted = true;
            	    	_totalOffset = 0;
            	    }
            	    long currentTimeOffset = currentTime - _estimationWindow;
            	    value += currentTimeOffset - _totalOffset;
            }
            if (_sampleCount < 5) {
                    _sampleCount++;
                    _average = value;
            } else {
                    _average = (_average * _currentSamples  + value) / (_currentSamples + 1);
                    if (_currentSamples < _maxSamples) {
                            _currentSamples++;
                    }
            }
        }
        
        public void reset() {
        	_windowStarted = false;
            _currentSamples = 0;
            _sampleCount = 0;
            _average = 0;
            _sum = 0;
            _estimationWindow = 0;
            _totalOffset = 0;
        }
        
        public long takeEstimate() {
            long estimate = (long) _average;
            // Accumulating what was handed out lets addSample subtract it at the next window
            // boundary.
            _totalOffset += estimate;
            return estimate;
        }
        
        public RateEstimator () {}
    }	
}
