package com.selvania.deliveryboy;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;

import com.pinelabs.epos.EposService;
import com.selvania.deliveryboy.Controller.SessionManager;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.RiderBackend;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part under Robolectric, done for tests and the start command, never by app code:
 * the backend stand-in and the settings that point the app at it, runtime permissions, a GPS fix,
 * media for the alert sound and the EPOS app's binder.
 */
public final class Host {
    public static RiderBackend backend;

    /** Starts (once per sandbox) or resets the backend stand-in and does the host's part. */
    public static RiderBackend start() {
        // As on the device: Retrofit then delivers its callbacks on the main thread.
        System.setProperty("java.vm.name", "Dalvik");
        try {
            if (backend == null) {
                backend = RiderBackend.start(0);
                System.setProperty("deliveryboy.base_url", backend.baseUrl());
                System.setProperty("deliveryboy.upi_url", backend.upiUrl());
                System.setProperty("deliveryboy.youtube_url", backend.youtubeUrl());
            } else {
                backend.reset();
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS);
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // A connected mobile network that names its type (Robolectric's default names none).
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(mobile);
        EposService.register(app);
        return backend;
    }

    /** Stores a seeded rider's session as a login does (seeded riders carry seed-token-PHONE). */
    public static SessionManager signIn(String phone) {
        RiderBackend.Rider rider = backend.riders.get(phone);
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        session.setUserId(String.valueOf(rider.id));
        session.setUserName(rider.name);
        session.changeSessionId(rider.session_token);
        session.setPhone(phone);
        session.userLogedIn();
        if (rider.online) {
            session.goOnline();
        } else {
            session.goOffline();
        }
        return session;
    }

    /** Feeds a GPS fix through the platform LocationManager. */
    public static void gpsFix(double lat, double lng) {
        Context app = RuntimeEnvironment.getApplication();
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    /** Runs the main looper, letting replies from the stand-in arrive, until the condition holds. */
    public static boolean until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Host.until with the clock moving: Picasso's dispatcher thread hands finished pictures over
     * in timed batches, which wait for the (paused) clock.
     */
    public static boolean ticking(BooleanSupplier condition) {
        return until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /** Lets replies from the stand-in arrive: runs the main looper until nothing comes for a while. */
    public static void settle() {
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 15000;
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 400) {
            ShadowLooper looper = shadowOf(Looper.getMainLooper());
            if (!looper.isIdle()) {
                looper.idle();
                quietSince = System.currentTimeMillis();
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
