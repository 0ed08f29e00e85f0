package com.example.emojisaver;

import androidx.core.content.FileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/**
 * The app's host here, in place of a phone and its launcher. It is not a test and asserts nothing:
 * it gives the device its external storage and starts MainActivity. Run it with
 * mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    static MainActivity launch() {
        ShadowEnvironment.addExternalDir("sdcard");
        // Each run's storage is a new folder, so FileProvider forgets the roots that an earlier
        // run cached, as a new app process would.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void start() {
        System.out.println("Started " + launch().getTitle());
    }
}
