package net.selveto;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.sdk.AppSdk;
import app.sdk.SdkTestSupport;
import okhttp3.CertificatePinner;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpClientFactoryTest {

    @Before
    public void start() throws Exception {
        SdkTestSupport.start();
    }

    @After
    public void stop() {
        SdkTestSupport.stop();
    }

    @Test
    public void aCustomHostIsPinnedToTheSettingsPinsAndTheVendorHostsToTheBuiltInOnes() {
        HttpClientFactory factory = (HttpClientFactory) HttpClientFactory.getInstance();
        assertEquals(0, factory.createCertificatePinner().getPins().size());

        AppSdk.settings.pinning.pins.add("sha256/MyerC+GCAGg/R7Fi9zpAItZ/JI9ZDHWH2IZvxnZGS1Y=");
        CertificatePinner.Pin pin = factory.createCertificatePinner().getPins().iterator().next();
        assertEquals("127.0.0.1", pin.getPattern());

        AppSdk.SdkConfig.customSdkName = "https://api.vendor.example/";
        assertEquals(9, factory.createCertificatePinner().getPins().size());
    }
}
