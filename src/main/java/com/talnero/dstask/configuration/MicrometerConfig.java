/*
 * Customizes each Micrometer registry that Spring builds. It adds a common tag named domain, gives
 * timers histogram and percentile settings, drops meters whose names start with jvm, and rewrites
 * the uri and domain tag values. The filters are chained in that order on registry.config(). The
 * rewrite lambdas ignore the original value and read InfTraceContextHolder.get() on the calling
 * thread, so the values come from whatever trace context that thread holds at that moment.
 */
package com.talnero.dstask.configuration;

import com.talnero.dstask.trace.holder.InfTraceContextHolder;

import io.micrometer.core.instrument.Meter;
import io.micrometer.core.instrument.MeterRegistry;
import io.micrometer.core.instrument.config.MeterFilter;
import io.micrometer.core.instrument.distribution.DistributionStatisticConfig;

import java.time.Duration;

import lombok.extern.slf4j.Slf4j;
import org.springframework.boot.actuate.autoconfigure.metrics.MeterRegistryCustomizer;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@Slf4j
public class MicrometerConfig {

    @Bean
    MeterRegistryCustomizer<MeterRegistry> metricsCommonTags() {
        // The common domain tag starts with the literal value domain, and the final filter
        // replaces it with the traced domain.
        return registry ->
                registry.config().commonTags("domain", "domain").meterFilter(new MeterFilter() {
                    @Override
                    public DistributionStatisticConfig configure(Meter.Id id, DistributionStatisticConfig config) {
                        // Only timers get histogram settings; every other meter type keeps its
                        // incoming config.
                        if (id.getType() == Meter.Type.TIMER) {
                            // SLA boundaries run from 5 ms to 120 s and are given in nanoseconds
                            // (5 ms is 5,000,000 ns), with expected values bounded between 1 s and
                            // 120 s. merge(config) keeps every option set here and takes only the
                            // unset ones from the incoming config.
                            return DistributionStatisticConfig.builder()
                                    .percentilesHistogram(true)
                                    .percentiles(0.5, 0.75, 0.90, 0.95, 0.99)
                                    .sla(
                                            Duration.ofMillis(5).toNanos(),
                                            Duration.ofSeconds(1).toNanos(),
                                            Duration.ofSeconds(2).toNanos(),
                                            Duration.ofSeconds(3).toNanos(),
                                            Duration.ofSeconds(5).toNanos(),
                                            Duration.ofSeconds(10).toNanos(),
                                            Duration.ofSeconds(30).toNanos(),
                                            Duration.ofSeconds(60).toNanos(),
                                            Duration.ofSeconds(120).toNanos())
                                    .minimumExpectedValue(Duration.ofSeconds(1).toNanos())
                                    .maximumExpectedValue(Duration.ofSeconds(120).toNanos())
                                    .build()
                                    .merge(config);
                        }
                        // Non-timer meters pass through unchanged.
                        return config;
                    }
                }).meterFilter(MeterFilter.denyNameStartsWith("jvm"))
                .meterFilter(MeterFilter.replaceTagValues("uri", value -> InfTraceContextHolder.get().getRequestPath()))
                .meterFilter(MeterFilter.replaceTagValues("domain", value -> InfTraceContextHolder.get().getDomain()));
    }
}
