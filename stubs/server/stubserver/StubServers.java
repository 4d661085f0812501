/* Stand-in for every server the teacher app talks to, in one plain-JVM program: the platform
   backend, storage + Qiniu upload host, the IM cloud (/im/) on one HTTP port, and the whiteboard
   sync server on a TCP port. Start: main (--http-port N, --wb-port N) or start(httpPort, wbPort). */
package stubserver;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class StubServers {

    private final Store store = new Store();
    private final StorageApi storage = new StorageApi(store);
    private final ImApi im = new ImApi(store);
    private final WhiteboardServer whiteboard = new WhiteboardServer(store);
    private HttpServer http;
    private ExecutorService httpThreads;
    private int httpPort;
    private int wbPort;

    private StubServers() {
    }

    /** Starts both servers on 127.0.0.1-reachable ports (0 = any free port), loaded with the seed. */
    public static StubServers start(int httpPort, int wbPort) throws Exception {
        StubServers s = new StubServers();
        Http router = new Http();
        new BackendApi(s.store).register(router);
        s.storage.register(router);
        s.im.register(router);
        s.http = HttpServer.create(new InetSocketAddress(httpPort), 64);
        s.http.createContext("/", router);
        s.httpThreads = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stub-http");
                t.setDaemon(true);
                return t;
            }
        });
        s.http.setExecutor(s.httpThreads);
        s.http.start();
        s.httpPort = s.http.getAddress().getPort();
        s.store.baseUrl = "http://127.0.0.1:" + s.httpPort + "/";
        s.wbPort = s.whiteboard.start(wbPort);
        s.reset();
        return s;
    }

    public int httpPort() {
        return httpPort;
    }

    public int wbPort() {
        return wbPort;
    }

    /** Everything back to the seed: users, courses (times placed again), IM, stored files, whiteboard rooms. */
    public void reset() {
        store.reset();
        storage.reset();
        im.reset();
        whiteboard.reset();
    }

    /** Sets the app's version entries that service/check compares x-bdf-terminal-version with. */
    public void setAppVersions(String latest, String minSupported) {
        synchronized (store) {
            store.seed.appVersion.latest = latest;
            store.seed.appVersion.minSupported = minSupported;
        }
    }

    /** The APK goes out chunked, without a Content-Length, as many servers send downloads. */
    public void sendApkChunked() {
        synchronized (store) {
            store.seed.appVersion.chunked = true;
        }
    }

    /** The code the last SMS to that phone carried: what its owner reads on the phone. */
    public String smsCode(String phone) {
        synchronized (store) {
            Store.Sms s = store.sms.get(phone);
            return s == null ? null : s.code;
        }
    }

    /**
     * The whiteboard link of that IM account breaks: what its connections send from now on is
     * lost on the way, unacknowledged, until dropBrokenWhiteboardLinks closes them.
     */
    public void breakWhiteboardLink(String imAccount) {
        whiteboard.breakLink(imAccount);
    }

    /** The broken whiteboard links are torn down: their clients see the connection drop. */
    public void dropBrokenWhiteboardLinks() {
        whiteboard.dropBrokenLinks();
    }

    /** Points the app (the JVM system properties its hosts read) at these servers on 127.0.0.1. */
    public void pointAppHere() {
        String base = "http://127.0.0.1:" + httpPort + "/";
        System.setProperty("bdf.server.url", base);
        System.setProperty("bdf.storage.host", base);
        System.setProperty("bdf.whiteboard.host", "127.0.0.1");
        System.setProperty("bdf.whiteboard.port", String.valueOf(wbPort));
        System.setProperty("bdf.qiniu.up.host", "127.0.0.1:" + httpPort + "/qiniu");
        System.setProperty("nim.server.url", base + "im/");
    }

    public void stop() {
        http.stop(0);
        httpThreads.shutdownNow();
        whiteboard.stop();
    }

    public static void main(String[] args) throws Exception {
        int httpPort = 8080;
        int wbPort = 7778;
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--http-port")) {
                httpPort = Integer.parseInt(args[i + 1]);
            } else if (args[i].equals("--wb-port")) {
                wbPort = Integer.parseInt(args[i + 1]);
            } else {
                throw new IllegalArgumentException("usage: StubServers [--http-port N] [--wb-port N]");
            }
        }
        StubServers s = start(httpPort, wbPort);
        System.out.println("backend, storage:  http://127.0.0.1:" + s.httpPort() + "/");
        System.out.println("Qiniu upload host: 127.0.0.1:" + s.httpPort() + "/qiniu");
        System.out.println("IM:                http://127.0.0.1:" + s.httpPort() + "/im/");
        System.out.println("whiteboard (TCP):  127.0.0.1:" + s.wbPort());
        synchronized (StubServers.class) {
            StubServers.class.wait();
        }
    }
}
