/*
 * Adapts a JSSE TLS socket factory to Apache HttpClient's SSLSocketFactory and hands it out as one
 * lazily built instance. The SSLContext is initialised with nulls, so the platform's default key
 * and trust managers are used. Layered sockets come from the wrapped factory and are then checked
 * by the inherited hostname verifier.
 */
package com.game.sdk.util;

import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;

//验证SSL
public class TrustAllSocketFactory extends SSLSocketFactory {

    private javax.net.ssl.SSLSocketFactory socketFactory;
    private static TrustAllSocketFactory instance;

    private TrustAllSocketFactory() throws KeyManagementException,
            KeyStoreException, NoSuchAlgorithmException,
            UnrecoverableKeyException {

        super((KeyStore) null);
        SSLContext context = SSLContext.getInstance("TLS");
        // 使用系统默认的证书校验
        context.init(null, null, null);
        socketFactory = context.getSocketFactory();
    }

    public static SocketFactory getInstance() {
        if (instance == null) {
            try {
                // If any of the four checked exceptions is thrown, it is logged and instance stays
                // null. Null is then returned, and the next call tries again.
                instance = new TrustAllSocketFactory();
            } catch (KeyManagementException e) {
            	Log.e("catch", "err: ",e);
            } catch (UnrecoverableKeyException e) {
            	Log.e("catch", "err: ",e);
            } catch (NoSuchAlgorithmException e) {
            	Log.e("catch", "err: ",e);
            } catch (KeyStoreException e) {
            	Log.e("catch", "err: ",e);
            }
        }
        return instance;
    }

    /**
     * Writes host into the private hostName field of the socket's InetAddress by reflection, and
     * any failure is ignored.
     */
    private void setHostname(Socket socket, String host) {
        try {
            Field field = InetAddress.class.getDeclaredField("hostName");
            field.setAccessible(true);
            field.set(socket.getInetAddress(), host);
        } catch (Exception e) {
        }
    }

    @Override
    public Socket createSocket() throws IOException {
        return socketFactory.createSocket();
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port,
                               boolean autoClose) throws IOException {

        // Runs only below API level 11, before the TLS layer is built over the socket.
        if (Build.VERSION.SDK_INT < 11) {
            setHostname(socket, host);
        }
        Socket sslSocket = socketFactory.createSocket(socket, host, port, autoClose);
        // 分层创建的套接字需手动校验主机名
        getHostnameVerifier().verify(host, (SSLSocket) sslSocket);
        return sslSocket;

    }
}
