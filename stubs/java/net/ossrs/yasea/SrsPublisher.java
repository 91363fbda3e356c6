package net.ossrs.yasea;

import android.net.Uri;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import unnamed.cmp;

/**
 * Stand-in for yasea's SrsPublisher (the RTMP camera publisher, a device): it sends no picture. startPublish opens
 * the stream on the RTMP server of the address (port 1935 unless given) on a thread: it connects, asks in one line
 * "publish URL" and takes "ok" as published, then holds the connection until stopPublish or the server drops it;
 * the RTMP handler hears connecting, connected, video streaming, stopped and disconnected, or the IOException.
 * An address without a host goes to the encode handler as an IllegalArgumentException. The encoder's settings
 * (resolutions, orientation, video only, recording paused) have no picture to act on; the camera chosen is kept.
 */
public class SrsPublisher {

    private SrsEncodeHandler encodeHandler;
    private cmp rtmpHandler;
    private int cameraId;
    private Socket socket;

    public SrsPublisher(SrsCameraView view) {
    }

    public void setEncodeHandler(SrsEncodeHandler handler) {
        encodeHandler = handler;
    }

    public void setRtmpHandler(cmp handler) {
        rtmpHandler = handler;
    }

    public void setPreviewResolution(int width, int height) {
    }

    public void setOutputResolution(int width, int height) {
    }

    public void setSendVideoOnly(boolean videoOnly) {
    }

    public void setScreenOrientation(int orientation) {
    }

    public void startCamera() {
    }

    public void stopEncode() {
    }

    public void pauseRecord() {
    }

    public void resumeRecord() {
    }

    public void switchCameraFace(int id) {
        cameraId = id;
    }

    public int getCamraId() {
        return cameraId;
    }

    public void startPublish(final String url) {
        final Uri uri = Uri.parse(url);
        if (uri.getHost() == null) {
            encodeHandler.notifyEncodeIllegalArgumentException(new IllegalArgumentException("Illegal RTMP url " + url));
            return;
        }
        final Socket s = new Socket();
        synchronized (this) {
            socket = s;
        }
        new Thread(new Runnable() {
            public void run() {
                rtmpHandler.notifyRtmpConnecting("Connecting to RTMP server " + url);
                try {
                    s.connect(new InetSocketAddress(uri.getHost(), uri.getPort() > 0 ? uri.getPort() : 1935), 3000);
                    OutputStream out = s.getOutputStream();
                    out.write(("publish " + url + "\n").getBytes(StandardCharsets.UTF_8));
                    out.flush();
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                    if (!"ok".equals(in.readLine())) {
                        throw new IOException("RTMP server refused " + url);
                    }
                    rtmpHandler.notifyRtmpConnected("Connected to RTMP server " + url);
                    rtmpHandler.notifyRtmpVideoStreaming();
                    while (in.readLine() != null) {
                        // held until either side closes
                    }
                    throw new IOException("RTMP server closed the connection");
                } catch (IOException e) {
                    if (isPublishing(s)) {
                        close(s);
                        rtmpHandler.notifyRtmpIOException(e);
                    }
                }
            }
        }).start();
    }

    private synchronized boolean isPublishing(Socket s) {
        return socket == s;
    }

    private synchronized void close(Socket s) {
        if (socket == s) {
            socket = null;
        }
        try {
            s.close();
        } catch (IOException e) {
            // closed already
        }
    }

    public void stopPublish() {
        Socket s;
        synchronized (this) {
            s = socket;
        }
        if (s != null) {
            close(s);
            rtmpHandler.notifyRtmpStopped();
            rtmpHandler.notifyRtmpDisconnected();
        }
    }
}
