/*
 * Robolectric tests of BelugaBoost syncing and showing ads. setUp initialises AdManager with a
 * listener that turns every callback into a string in a blocking queue. The spec-success string
 * also records, through stored, what the stores for ad types 1, 2 and 4 hold at that moment, so
 * the tests see what was saved before that callback ran. requestAds gathers messages up to the
 * first spec message. Each test starts the ad server stub as it needs, and tearDown stops it.
 */
package com.dalvevan.beluga.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.dalvevan.beluga.model.AdListener;
import com.dalvevan.beluga.model.UserConfig;
import com.dalvevan.beluga.model.info.AdInfo;
import com.dalvevan.beluga.model.info.AdManager;
import com.dalvevan.beluga.model.info.AdStore;
import com.dalvevan.beluga.model.spec.PushNotificationSpec;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.AdServerStub;

/** BelugaBoost: syncing the policy and the ads from the ad server, and the messages that show them. */
@RunWith(RobolectricTestRunner.class)
public class BelugaBoostTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A blocking queue lets the test wait on poll for callbacks that arrive from other threads.
     */
    private final BlockingQueue<String> heard = new LinkedBlockingQueue<>();

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        AdManager.initialize(context);
        AdManager.setUserConfig(new UserConfig());
        AdManager.setAdListener(new AdListener() {
            public void syncSpecSuccessed(String message) {
                heard.add("spec " + stored(1) + stored(2) + stored(4));
            }

            public void syncSpecFailed(String message) {
                heard.add("spec failed");
            }

            public void syncAdInfoSuccessed(int adType, String message) {
                heard.add("ads " + adType);
            }

            public void syncAdInfoFailed(int adType, String message) {
                heard.add("ads failed " + adType);
            }

            public void showAdsSuccessed(int adType, String message) {
                heard.add("shown " + adType);
            }

            public void showAdsFailed(int adType, String message) {
                heard.add("not shown " + adType);
            }
        });
    }

    @After
    public void tearDown() {
        AdServerStub.stop();
    }

    /** " type:spec stored?/ads stored", as the listener finds them. */
    private String stored(int adType) {
        try {
            AdStore store = new AdStore(context, adType);
            String ads = store.getAdInfos();
            // For example, a store with a spec and a three-ad array gives " 4:true/3", while a
            // store with no ads gives 0 after the slash.
            return " " + adType + ":" + store.isSpecExist() + "/" + (ads == null ? 0 : new JSONArray(ads).length());
        } catch (Exception e) {
            // The exception text is returned instead, so the listener never throws and the
            // difference shows up in the assertion.
            return " " + e;
        }
    }

    private List<String> requestAds() throws InterruptedException {
        new BelugaBoost(context).requestAds();
        List<String> result = new ArrayList<>();
        // Stops after adding the first message that starts with "spec", or when 10 s pass with no
        // message. result.add returns true on an ArrayList, so it only stores the message.
        for (String s; (s = heard.poll(10, TimeUnit.SECONDS)) != null && result.add(s) && !s.startsWith("spec");) {
        }
        return result;
    }

    @Test
    public void requestAdsStoresThePolicyAndTheAdsBeforeSyncSpecSuccessed() throws Exception {
        AdServerStub.startDefault();
        // The ads messages for all three types arrive before the spec message. The double space
        // comes from "spec " followed by stored's leading space.
        assertEquals(List.of("ads 1", "ads 2", "ads 4", "spec  1:true/5 2:true/2 4:true/3"), requestAds());
        // The spec stored for type 2 is a push-notification spec, with 1 day and 3 times.
        PushNotificationSpec spec = (PushNotificationSpec) new AdStore(context, 2).getSpec();
        assertEquals(1, spec.getDays());
        assertEquals(3, spec.getTimes());
    }

    @Test
    public void serverFailuresAreReportedAndLeaveNoAds() throws Exception {
        assertEquals(List.of("spec failed"), requestAds()); // nothing answers
        // The temporary folder holds only policy.json, so the stub serves the policy and nothing
        // else.
        Files.copy(new File("stubs/ads/policy.json").toPath(), folder.getRoot().toPath().resolve("policy.json"));
        AdServerStub.start(folder.getRoot()); // the ads are answered 404
        // A spec is stored for each type even though its ads fail, and every store ends with zero
        // ads.
        assertEquals(List.of("ads failed 1", "ads failed 2", "ads failed 4", "spec  1:true/0 2:true/0 4:true/0"),
                requestAds());
        // With no ads stored, selectAd returns null.
        assertNull(new AdStore(context, 2).selectAd());
    }

    @Test
    public void showAdsSendsOnlyWhatTheUserConfigOpens() throws Exception {
        UserConfig config = new UserConfig();
        // Only push notifications are switched on in the user config.
        config.setOpenPushNotification(true);
        AdManager.setUserConfig(config);
        new BelugaBoost(context).showAds();
        shadowOf(Looper.getMainLooper()).idle();
        // message 3 ran the push task, which finds no policy yet; message 2 would have come first
        assertEquals("not shown 2", heard.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void installedPackagesAndBadInputGiveNoAds() throws Exception {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.maps";
        // Registers the package as installed through the shadow package manager.
        shadowOf(context.getPackageManager()).installPackage(installed);
        String data = new String(Files.readAllBytes(new File("stubs/ads/ads_1.json").toPath()));
        // Only the file's "data" array is passed, as the sync stores it.
        List<?> ads = AdManager.getAvailableAdInfos(1, new org.json.JSONObject(data).getJSONArray("data").toString());
        assertEquals(4, ads.size());
        for (Object ad : ads) {
            // None of the ads returned promotes the installed package.
            assertEquals(false, "com.example.maps".equals(((AdInfo) ad).getPromotePackageName()));
        }
        // Input that is not JSON gives null rather than throwing.
        assertNull(AdManager.getAvailableAdInfos(4, "<html>"));
    }
}
