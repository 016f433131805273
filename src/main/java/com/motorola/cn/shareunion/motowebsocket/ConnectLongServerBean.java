/*
 * Holds the state of the Netty server used for long connections: the bootstrap, its two event-loop
 * groups, the current channel, handler context and handshaker, and an executor for receive work.
 * Callers must run initStartData before initBaseWifi; initBaseWifi configures the server, binds it
 * and blocks until the bind completes. clear shuts both groups down. Channel setup is handed to
 * the listener: initGroup builds each accepted connection's pipeline and initFuture receives the
 * bound future, so the listener has to be set before initBaseWifi for either to happen.
 */
package com.motorola.cn.shareunion.motowebsocket;

import fileunion.util.FileUnionLog;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.http.websocketx.WebSocketServerHandshaker;
import io.netty.handler.logging.LogLevel;
import io.netty.handler.logging.LoggingHandler;

import java.io.IOException;
import java.io.Serializable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ConnectLongServerBean implements Serializable {
    private static final String TAG = "ConnectLongServerBean";
    /**
     * One pool per bean; threads are created as needed and idle ones are reused.
     */
    private final Executor receiveDownloadExecutor = Executors.newCachedThreadPool();
    private ChannelHandlerContext curChannelHandlerContext;
    private ServerBootstrap curServerBoot;
    private Channel curChannel;
    private WebSocketServerHandshaker curWebsocketServerHandshaker;
    private NioEventLoopGroup groupOwner;
    private NioEventLoopGroup groupOther;
    private ConnectService connectService;
    private OnLongServerBeanListener listener;

    public void clear() {
        // Both groups are dereferenced, so initStartData must have run. shutdownGracefully starts
        // the shutdown and returns without waiting for the groups to stop.
        getGroupOwner().shutdownGracefully();
        getGroupOther().shutdownGracefully();
    }

    public ConnectService getConnectService() {
        return connectService;
    }

    public Channel getCurChannel() {
        return curChannel;
    }

    public ChannelHandlerContext getCurChannelHandlerContext() {
        return curChannelHandlerContext;
    }

    public ServerBootstrap getCurServerBoot() {
        return curServerBoot;
    }

    public WebSocketServerHandshaker getCurWebsocketServerHandshaker() {
        return curWebsocketServerHandshaker;
    }

    public NioEventLoopGroup getGroupOther() {
        return groupOther;
    }

    public NioEventLoopGroup getGroupOwner() {
        return groupOwner;
    }

    public OnLongServerBeanListener getListener() {
        return listener;
    }

    public Executor getReceiveDownloadExecutor() {
        return receiveDownloadExecutor;
    }

    public void initBaseWifi(String httpUrl, int port) {

        // groupOwner accepts connections and groupOther serves the accepted child channels. The
        // handler below applies to the server channel itself.
        getCurServerBoot().group(getGroupOwner(), getGroupOther()).channel(NioServerSocketChannel.class).handler(
                new LoggingHandler(LogLevel.INFO) {
                    @Override
                    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause)
                            throws Exception {
                        // An IOException on the server channel tears down both client and server
                        // through ShareTaskManager and closes this channel if it is still open.
                        // Any other throwable goes to LoggingHandler, which logs it and passes it
                        // along the pipeline.
                        if (cause instanceof IOException) {
                            FileUnionLog.debug(TAG,
                                    "LoggingHandler: exceptionCaught is IOException:" + cause);
                            ShareTaskManager.getInstance().closeClientAndServer();
                            if (ctx.channel().isActive()) {
                                ctx.close();
                            }
                        } else {
                            super.exceptionCaught(ctx, cause);
                        }
                    }
                })
                .childHandler(
                        new ChannelInitializer<SocketChannel>() {
                            @Override
                            protected void initChannel(SocketChannel ch) {
                                // With no listener, the accepted channel gets no handlers added
                                // here.
                                if (listener != null) {
                                    listener.initGroup(ch);
                                }
                            }
                        });

        ChannelFuture future = getCurServerBoot().bind(httpUrl, port).awaitUninterruptibly();//阻塞等待绑定完成

        // On failure both groups are shut down and an IOException is thrown even though the
        // signature does not declare it. initFuture is then never called.
        if (!future.isSuccess()) {
            clear();
            throw sneakyThrow(new IOException("create server failed"));
        }

        if (listener != null) {
            listener.initFuture(future);
        }
    }

    public void initStartData() {
        setCurServerBoot(new ServerBootstrap());
        // One thread accepts connections; the worker group uses Netty's default thread count.
        setGroupOwner(new NioEventLoopGroup(1));
        setGroupOther(new NioEventLoopGroup());

    }

    public void setConnectService(
            ConnectService connectService) {
        this.connectService = connectService;
    }

    public void setCurChannel(Channel curChannel) {
        this.curChannel = curChannel;
    }

    public void setCurChannelHandlerContext(ChannelHandlerContext curChannelHandlerContext) {
        this.curChannelHandlerContext = curChannelHandlerContext;
    }

    public void setCurServerBoot(ServerBootstrap curServerBoot) {
        this.curServerBoot = curServerBoot;
    }

    public void setCurWebsocketServerHandshaker(
            WebSocketServerHandshaker curWebsocketServerHandshaker) {
        this.curWebsocketServerHandshaker = curWebsocketServerHandshaker;
    }

    public void setGroupOther(NioEventLoopGroup groupOther) {
        this.groupOther = groupOther;
    }

    public void setGroupOwner(NioEventLoopGroup groupOwner) {
        this.groupOwner = groupOwner;
    }

    public void setListener(OnLongServerBeanListener listener) {
        this.listener = listener;
    }

    // 抛出受检异常而不在方法签名中声明
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so no ClassCastException occurs and the original
        // throwable is thrown. The RuntimeException return type exists only so callers can write
        // throw sneakyThrow(...) and end the path for the compiler.
        throw (T) thrown;
    }

    public interface OnLongServerBeanListener {
        void initFuture(ChannelFuture future);

        void initGroup(SocketChannel ch);
    }
}
