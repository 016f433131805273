/*
 * Runs a TLS server socket on a background thread for a bound Android service and gives each
 * accepted connection its own DriveServer. A bound client uses DriveBinder to set the
 * authentication provider and listener. It then calls startService, which records the address and
 * port, enters the foreground and starts the one ServerSocketThread. That thread builds an
 * in-memory keystore from the generated key and certificate, binds, and accepts until interrupted
 * or until onDestroy closes its socket. On exit it stops every DriveServer it started, clears the
 * shared thread and running fields, and posts the stopped callback to the main thread.
 */
package com.motorola.clouddrive.server;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.motorola.mobiledesktop.manager.ConnectNotificationManager;

import app.util.AppLog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import cert.AdvertiseBase;

public class DriveService extends Service {
    private static final String TAG = "DriveService";
    /**
     * Host name or literal resolved with InetAddress.getByName when the socket is bound; null
     * until the first startService call.
     */
    private String address = null;
    private DriveBinder binder = new DriveBinder();
    /**
     * Handed to every DriveServer; it forwards connect and disconnect straight to serviceListener
     * without posting to the main thread, unlike the start and stop notices, and drops the event
     * when no listener is set.
     */
    private final DriveServer.OnDriveClientListener clientListener = new DriveServer.OnDriveClientListener() {
        @Override
        public void onClientConnected(DriveServer driveServer) {
            if (DriveService.this.serviceListener != null) {
                DriveService.this.serviceListener.onClientConnected();
            }
        }

        @Override
        public void onClientDisconnected(DriveServer driveServer) {
            if (DriveService.this.serviceListener != null) {
                DriveService.this.serviceListener.onClientDisconnected();
            }
        }
    };
    private Context context;
    /**
     * Read once per accepted client, so a provider set after startService applies only to clients
     * accepted afterwards.
     */
    private DriveAuthenticationProvider authenticationProvider;
    /**
     * Bound to the main looper, so onServerStarted and onServerStopped run on the main thread even
     * though the server thread triggers them.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Stays -1 until startService; getPort returns this requested value, so a request of 0 reports
     * 0 rather than the port the system picks.
     */
    private int port = -1;
    /**
     * Set true just before the server thread starts and cleared by stopService, onDestroy or the
     * exiting thread; startService ignores calls while it is true.
     */
    private boolean running = false;
    /**
     * Generated once and reused by every later server thread; stays null when generation throws,
     * in which case the thread ends before binding.
     */
    private AdvertiseBase keyCertificate;
    private CloudDriveManager.OnDriveServiceListener serviceListener;
    /**
     * Non-null while a server thread is registered; the thread nulls it on exit, which lets
     * startServerThread create a new one.
     */
    private ServerSocketThread serverThread;

    @Override
    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
        this.context = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        // Cleared first so isRunning already reports false while the thread winds down.
        this.running = false;
        if (this.serverThread != null) {
            this.serverThread.interrupt();
            // accept() does not return on an interrupt: closing its socket ends the loop, which stops the clients
            try {
                if (this.serverThread.serverSocket != null) {
                    this.serverThread.serverSocket.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // The server is started only through the binder, so the system is told not to recreate the
        // service after killing it.
        return START_NOT_STICKY;
    }

    private void notifyServerStarted() {
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (DriveService.this.serviceListener != null) {
                    DriveService.this.serviceListener.onServerStarted();
                }
            }
        });
    }

    private void notifyServerStopped() {
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (DriveService.this.serviceListener != null) {
                    DriveService.this.serviceListener.onServerStopped();
                }
            }
        });
    }

    private void startServerThread() {
        if (this.serverThread == null) {
            if (this.keyCertificate == null) {
                // Uses the same alias as the keystore entry built in run and passes the app files
                // directory path to AdvertiseBase.
                this.keyCertificate = createKeyCertificate("MotoDriveSockerServer", this.context.getFilesDir().getAbsolutePath());
            }
            this.serverThread = new ServerSocketThread();
            this.serverThread.start();
        }
    }

    /**
     * Returns the cached pair when present; any exception from AdvertiseBase is logged and turned
     * into null, leaving the field null so a later call retries.
     */
    private AdvertiseBase createKeyCertificate(String aliase, String path) {
        AdvertiseBase advertiseBase = this.keyCertificate;
        if (advertiseBase != null) {
            return advertiseBase;
        }
        try {
            AppLog.debug(TAG, "autoGenKeyAndCrt start");
            this.keyCertificate = new AdvertiseBase(aliase, path);
            AppLog.debug(TAG, "autoGenKeyAndCrt end");
            return this.keyCertificate;
        } catch (Exception e) {
            AppLog.debug(TAG, "autoGenKeyAndCrt Exception" + e.toString());
            return null;
        }
    }

    /**
     * Any certificate chain passed to either check is rejected with CertificateException, and no
     * issuers are advertised; with setNeedClientAuth(false) the server does not require a client
     * certificate.
     */
    private X509TrustManager createTrustManager() {
        return new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                AppLog.debug(DriveService.TAG, "checkClientTrusted: no need handle, so exception");
                throw new CertificateException("Client certificates are not accepted");
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                AppLog.debug(DriveService.TAG, "checkServerTrusted, bSupport:" + true);
                throw new CertificateException("Server certificates are not checked here");
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        };
    }

    public class DriveBinder extends Binder {
        public DriveBinder() {
        }

        public void stopService() {
            // Cleared before stopSelf so isRunning reports false at once; closing the socket is
            // left to onDestroy.
            DriveService.this.running = false;
            DriveService.this.stopSelf();
        }

        public void setAuthenticationProvider(DriveAuthenticationProvider authenticationProvider) {
            DriveService.this.authenticationProvider = authenticationProvider;
        }

        public void setServiceListener(CloudDriveManager.OnDriveServiceListener driveServiceListener) {
            DriveService.this.serviceListener = driveServiceListener;
        }

        public int getPort() {
            return DriveService.this.port;
        }

        public String getAddress() {
            return DriveService.this.address;
        }

        public boolean isRunning() {
            return DriveService.this.running;
        }

        public void startService(String address, int port) {
            if (!DriveService.this.running) {
                // Stored before the thread starts because run reads address and port from the
                // service fields.
                DriveService.this.address = address;
                DriveService.this.port = port;
                DriveService.this.startForeground(ConnectNotificationManager.getInstance(DriveService.this.context).getFileExplorerNotificationId(), ConnectNotificationManager.getInstance(DriveService.this.context).createFileExplorerNotification());
                DriveService.this.running = true;
                DriveService.this.startServerThread();
            }
        }

        public String getCertificateInfo() {
            if (DriveService.this.keyCertificate != null) {
                return DriveService.this.keyCertificate.getCertificateInfo();
            }
            return null;
        }
    }

    private class ServerSocketThread extends Thread {
        private SSLServerSocket serverSocket;
        /**
         * Only touched on this thread; entries stay until the loop ends, then each one is stopped.
         */
        private List<DriveServer> servers = new ArrayList<>();

        public ServerSocketThread() {
            super("Cloud Drive ServerSocketThread");
        }

        @Override
        public void run() {
            try {
                // Loading with a null stream creates an empty in-memory keystore, so nothing is
                // read from disk.
                KeyStore ks = KeyStore.getInstance("BKS");
                ks.load(null, null);
                AdvertiseBase keyCertificate = DriveService.this.keyCertificate;
                if (keyCertificate == null) {
                    Log.d(DriveService.TAG, "autoGenKeyAndCrt failed");
                    throw new CertificateException("autoGenKeyAndCrt failed");
                }
                Certificate[] certificates = new Certificate[]{keyCertificate.getCertificate()};
                // One-certificate chain for the private key; the password given here must be the
                // one passed to kmf.init, or the key cannot be recovered.
                ks.setKeyEntry("MotoDriveSockerServer", keyCertificate.getPrivateKey(), "".toCharArray(), certificates);
                KeyManagerFactory kmf = KeyManagerFactory.getInstance("X509");
                kmf.init(ks, "".toCharArray());
                // Needs the AndroidOpenSSL provider; without it NoSuchProviderException ends the
                // thread.
                SSLContext sslCtx = SSLContext.getInstance("TLS", "AndroidOpenSSL");
                sslCtx.init(kmf.getKeyManagers(), new TrustManager[]{DriveService.this.createTrustManager()}, null);
                InetAddress localhostInet = InetAddress.getByName(DriveService.this.address);
                // Backlog 0 lets the implementation choose the queue length; the socket listens
                // only on the resolved address.
                this.serverSocket = (SSLServerSocket) sslCtx.getServerSocketFactory().createServerSocket(DriveService.this.port, 0, localhostInet);
                this.serverSocket.setNeedClientAuth(false);
                Log.d(DriveService.TAG, "ServerSocketThread started with SSL socket");
                // Posted only after a successful bind, so a bind failure yields onServerStopped
                // without onServerStarted.
                DriveService.this.notifyServerStarted();
                while (true) {
                    // Checked only between accepts; a blocked accept ends when onDestroy closes
                    // the socket, which throws an IOException caught below.
                    if (isInterrupted()) {
                        break;
                    }
                    Socket clientSocket = this.serverSocket.accept();
                    if (!isClientAllowed(clientSocket)) {
                        clientSocket.close();
                    } else {
                        // Each client gets its own DriveServer, started before it is recorded for
                        // shutdown.
                        DriveServer server = new DriveServer(DriveService.this.getApplicationContext(), clientSocket, DriveService.this.clientListener, DriveService.this.authenticationProvider);
                        server.start();
                        this.servers.add(server);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (UnrecoverableKeyException e) {
                e.printStackTrace();
            } catch (CertificateException e) {
                e.printStackTrace();
            } catch (KeyStoreException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (NoSuchProviderException e) {
                e.printStackTrace();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            }
            // Reached after any of the caught exceptions; each DriveServer started by this thread
            // is stopped.
            for (DriveServer server : this.servers) {
                server.stop();
            }
            this.servers.clear();
            // Only the thread still registered clears the shared fields, so running reports false
            // and a later startServerThread can create a fresh thread.
            if (DriveService.this.serverThread == this) {
                DriveService.this.serverThread = null;
                DriveService.this.running = false;
            }
            DriveService.this.notifyServerStopped();
        }

        // Every incoming client is accepted.
        private boolean isClientAllowed(Socket clientSocket) {
            return true;
        }
    }
}
