/*
 * Checks the exported metrics and the licence check against the running gateway. Proxied requests
 * must be tagged with the routed domain and a uri made of the domain and path, direct requests
 * with their own path, and no jvm_ series may appear. getExpiration must answer 0 both for the
 * configured licence and for a file that is not a licence.
 */
package com.talnero.dstask;

import static org.assertj.core.api.Assertions.assertThat;

import com.talnero.dstask.license.LicenseVerify;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.util.ReflectionTestUtils;

class MetricsLicenseTest extends GatewayTestBase {

    @Autowired
    LicenseVerify licenseVerify;

    @Test
    void metricsAreTaggedWithTheRoutedDomainAndPath() {
        get("/api-gateway/ds_task/metered/list", null);
        get("/api-gateway/cloud-market/metered/items", null);
        get("/whitelist", null);

        String metrics = get("/metrics", null).getBody();
        assertThat(metrics).contains("http_server_requests_seconds_bucket{domain=\"ds_task\"")
                .containsPattern("domain=\"ds_task\".*uri=\"/ds_task/metered/list\"")
                .containsPattern("domain=\"cloud-market\".*uri=\"/cloud-market/metered/items\"")
                .contains("uri=\"/whitelist\"")
                .doesNotContainPattern("(?m)^jvm_");
    }

    @Test
    void licenceThatDoesNotVerifyLeavesNoDays() throws Exception {
        assertThat(licenseVerify.getExpiration()).isZero();

        Path licence = Files.createTempFile("licence", ".lic");
        Files.write(licence, new byte[] {1, 2, 3, 4});
        // licensePath is read on every call, so swapping the field points the next call at the
        // junk file; finally puts it back for the other tests in the shared context.
        Object installedPath = ReflectionTestUtils.getField(licenseVerify, "licensePath");
        ReflectionTestUtils.setField(licenseVerify, "licensePath", licence.toString());
        try {
            assertThat(licenseVerify.getExpiration()).isZero();
        } finally {
            ReflectionTestUtils.setField(licenseVerify, "licensePath", installedPath);
            Files.delete(licence);
        }
    }
}
