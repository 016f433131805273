/*
 * Builds the transport layer for the share link: an OkHttp client builder whose TLS uses
 * TrustAllManager and whose connect timeout and connection pool come from RuntimeSettings, and a
 * Netty server pipeline. The pipeline is ordered TLS, HTTP codec, request aggregation, logging,
 * then chunked writes, and callers append their own handler after it.
 */
package com.motorola.cn.shareunion.motowebsocket;

import app.runtime.RuntimeSettings;
import fileunion.util.DeviceInfo;

import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpServerCodec;
import io.netty.handler.logging.LoggingHandler;
import io.netty.handler.ssl.SslHandler;
import io.netty.handler.stream.ChunkedWriteHandler;

import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLSession;
import javax.net.ssl.X509TrustManager;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;

class PipelineConfigurator {

  /**
   * The same TrustAllManager instance goes into both the SSL context and sslSocketFactory, so the
   * socket factory and the client's trust checks agree.
   */
  static OkHttpClient.Builder createHttpClientBuilder() {
    try {
      final X509TrustManager trustManager = new TrustAllManager();
      SSLContext sslContext = DeviceInfo.createSslContext(null, trustManager);

      return new OkHttpClient.Builder()
          .connectTimeout(RuntimeSettings.connectTimeoutSeconds, TimeUnit.SECONDS)
          .sslSocketFactory(sslContext.getSocketFactory(), trustManager)
          .connectionPool(
              new ConnectionPool(RuntimeSettings.maxIdleConnections,
                  RuntimeSettings.timeoutSeconds, TimeUnit.SECONDS))
          .hostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
              return true;
            }
          });
    } catch (Exception e) {
      // Checked exceptions from building the SSL context are wrapped, so callers see only an
      // unchecked failure.
      throw new RuntimeException(e);
    }
  }

  public static ChannelPipeline configurePipeline(SocketChannel socketChannel) {
    ChannelPipeline pipeline = socketChannel.pipeline();
    // Each channel gets its own engine, set to server mode so this side answers the TLS handshake.
    SSLEngine engine = DeviceInfo.getServerSslContext().createSSLEngine();
    engine.setUseClientMode(false);
    pipeline.addLast(new SslHandler(engine));
    // The limits are a 4096-byte initial line, 8192 bytes of headers and 262144-byte chunks.
    pipeline.addLast(new HttpServerCodec(4096, 8192, 262144));
    // Merges each request into one FullHttpRequest of at most 65536 content bytes, which
    // ServerConnection.dispatchMessage checks for with instanceof.
    pipeline.addLast(new HttpObjectAggregator(65536));
    pipeline.addLast((ChannelHandler) new LoggingHandler());
    pipeline.addLast((ChannelHandler) new ChunkedWriteHandler());
    return pipeline;
  }
}
