package com.drarinor.videodownloader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.drarinor.downloaderlib.services.DownloaderService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import configserver.ConfigServer;

/**
 * What the tests share: the app as just installed, the stub config server as the JVM's http
 * proxy, the service binding Robolectric leaves out, and waiting for background work.
 */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** Installed just now, as on a device: the full-version gate starts closed. */
    public static void installedNow() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime =
                System.currentTimeMillis();
    }

    /** Robolectric binds services with no binder unless one is registered. */
    public static DownloaderService bindDownloaderService() {
        Application app = RuntimeEnvironment.getApplication();
        DownloaderService service = Robolectric.setupService(DownloaderService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloaderService.class),
                service.onBind(null));
        return service;
    }

    /** Serves the folder for every http host the app asks for; returns the port. */
    public static int startServer(File folder) throws Exception {
        int port = ConfigServer.start(0, folder);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        return port;
    }

    public static void stopServer() {
        ConfigServer.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** Lets background threads work for about millis, running the main looper's posts meanwhile. */
    public static void idleFor(long millis) throws InterruptedException {
        for (long waited = 0; waited < millis; waited += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
