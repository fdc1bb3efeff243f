/*
 * Checks that the certificate pinner is rebuilt from the SDK settings on each call: no pins by
 * default, a settings pin bound to the default host, and nine built-in pins once a custom base URL
 * is set.
 */
package net.selveto;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import app.sdk.AppSdk;
import app.sdk.SdkTestSupport;
import okhttp3.CertificatePinner;

public class HttpClientFactoryTest extends SdkTestSupport.Started {

    @Test
    public void aCustomHostIsPinnedToTheSettingsPinsAndTheVendorHostsToTheBuiltInOnes() {
        HttpClientFactory factory = (HttpClientFactory) HttpClientFactory.getInstance();
        assertEquals(0, factory.createCertificatePinner().getPins().size());

        AppSdk.settings.pinning.pins.add("sha256/MyerC+GCAGg/R7Fi9zpAItZ/JI9ZDHWH2IZvxnZGS1Y=");
        CertificatePinner.Pin pin = factory.createCertificatePinner().getPins().iterator().next();
        assertEquals("127.0.0.1", pin.getPattern());

        // The settings pin list is not cleared here, so the nine pins are counted with it still
        // present.
        AppSdk.SdkConfig.customBaseUrl = "https://api.vendor.example/";
        assertEquals(9, factory.createCertificatePinner().getPins().size());
    }
}
