/*
 * For each of twelve bridge classes, swaps the static implementationSupplier by reflection for a
 * proxy that sleeps 20 ms before returning a do-nothing implementation, then calls the static
 * link() from four pool threads at once. The four returned handles must all differ. Whether or not
 * the links succeed, the original supplier is restored and each handle collected is passed to
 * unlink(int).
 */
package com.ellelin.mobile.api;

import static org.junit.Assert.assertEquals;

import com.ellelin.mobile.android.GameActivity;
import com.ellelin.mobile.api.advertising.AndroidAdvertisingProtocol;
import com.ellelin.mobile.api.advertising.AndroidOfferwallProtocol;
import com.ellelin.mobile.api.billing.AndroidBillingProtocol;
import com.ellelin.mobile.api.consentmanagement.AndroidConsentManagementProtocol;
import com.ellelin.mobile.api.facebook.AndroidFacebookApiProtocol;
import com.ellelin.mobile.api.firebase.analytics.AndroidFirebaseAnalyticsProtocol;
import com.ellelin.mobile.api.social.AndroidGameServicesProtocol;
import com.ellelin.mobile.api.storage.AndroidStorageApiProtocol;
import com.ellelin.mobile.api.system.AndroidSystemToolsProtocol;
import com.ellelin.mobile.api.taptic.AndroidTapticApiProtocol;
import com.ellelin.mobile.helpshift.AndroidHelpShiftProtocol;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Native threads link to a bridge at the same time: each must get its own handle.
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeLinkTest {
    private static final int THREADS = 4;
    /**
     * Each class listed must declare a static field named implementationSupplier whose type is an
     * interface with get(), plus static link() and unlink(int), or the reflection calls below
     * throw.
     */
    private static final Class<?>[] BRIDGES = {AndroidAdvertisingProtocol.class, AndroidOfferwallProtocol.class,
            AndroidBillingProtocol.class, AndroidConsentManagementProtocol.class, AndroidFacebookApiProtocol.class,
            AndroidFirebaseAnalyticsProtocol.class, AndroidGameServicesProtocol.class, AndroidNotificationsProtocol.class,
            AndroidStorageApiProtocol.class, AndroidSystemToolsProtocol.class, AndroidTapticApiProtocol.class,
            AndroidHelpShiftProtocol.class};

    @Test
    public void concurrentLinksGetDistinctHandles() throws Exception {
        Robolectric.buildActivity(GameActivity.class).setup();
        ExecutorService pool = Executors.newFixedThreadPool(THREADS);
        for (Class<?> bridge : BRIDGES) {
            // The start's supplier is swapped for one that takes a while, as a real implementation's setup can.
            Field field = bridge.getDeclaredField("implementationSupplier");
            field.setAccessible(true);
            Object original = field.get(null);
            // The fake implementation's interface is taken from get()'s declared return type.
            Class<?> implementation = field.getType().getMethod("get").getReturnType();
            ClassLoader loader = bridge.getClassLoader();
            // The supplier proxy answers every method invoked on it with the delay and a new
            // implementation proxy, and that proxy answers every call with null.
            field.set(null, Proxy.newProxyInstance(loader, new Class<?>[]{field.getType()}, (supplier, get, none) -> {
                // The delay widens the window in which the four link calls overlap, so duplicate
                // handles from overlapping links are more likely to show.
                Thread.sleep(20);
                return Proxy.newProxyInstance(loader, new Class<?>[]{implementation}, (impl, method, args) -> null);
            }));
            Method link = bridge.getMethod("link");
            Set<Object> handles = new HashSet<>();
            try {
                // invokeAll waits for all four calls, and get() rethrows a failed link as an
                // ExecutionException.
                for (Future<Object> handle : pool.invokeAll(Collections.nCopies(THREADS, (Callable<Object>) () -> link.invoke(null)))) {
                    handles.add(handle.get());
                }
            } finally {
                // The real supplier goes back before unlinking, so later bridges and tests see it
                // even after a failure.
                field.set(null, original);
                for (Object handle : handles) {
                    bridge.getMethod("unlink", int.class).invoke(null, handle);
                }
            }
            // The HashSet collapses equal handles, so a size of 4 means every thread got its own;
            // the bridge's name labels a failure.
            assertEquals(bridge.getSimpleName(), THREADS, handles.size());
        }
        // One pool serves every bridge and is shut down after the loop.
        pool.shutdown();
    }
}
