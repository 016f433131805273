/*
 * Declares the callbacks of the remote desktop server: client connection, rejection, suspend and
 * resume, channel state, error disconnections, listening addresses, remote keyboard and mouse
 * input, frame and audio statistics and received audio. It also declares two methods that return
 * an answer to their caller, validateIncomingIp and getInitialResolution.
 */
package com.motorola.mobiledesktop;

/**
 * Callbacks of the native remote desktop server, set with RdpServerManager.setServerResponse.
 */
public interface IServerResponse {
    void onClientConnected(long clientId);

    void onClientDisconnected(long clientId);

    void onClientRejected(String pcName);

    void onClientActivated();

    void onClientSuspend(String pcName);

    void onClientResume(String channelName);

    void onChannelConnected(String channelName);

    void onChannelDisconnected(String channelName);

    void onExceptionDisconnection(String pcIp, int errorCode);

    void onServerListening(String[] ips);

    void onRemoteSurfaceReady();

    void onKeyboardEvent(int androidKeyCode, boolean isDown, int unicode);

    void onMouseEvent(int bits, int x, int y);

    void onUserWakeUp();

    void onFrameGaps(int all, int loss, int recovered, int recovery);

    void onAudioDelay(int ms);

    void onAudioOutputActivated();

    void playReceiveAudio(byte[] buffer, int size);

    boolean validateIncomingIp(String incomingIp);

    RdpResolution getInitialResolution(int width, int height);
}
