/*
 * Checks state the service loads at startup. This covers the domain routing cache and its reload,
 * which whitelist URLs are served, and the clock printed by NetworkTime. Each test that adds rows
 * removes them in finally blocks.
 */
package com.talnero.dstask;

import static org.assertj.core.api.Assertions.assertThat;

import com.talnero.dstask.bean.Domain;
import com.talnero.dstask.bean.WhiteList;
import com.talnero.dstask.constant.DsTaskConstant;
import com.talnero.dstask.mapper.DomainMapper;
import com.talnero.dstask.mapper.WhiteListMapper;
import com.talnero.dstask.service.impl.DomainServiceImpl;
import com.talnero.dstask.web.utils.NetworkTime;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.util.ReflectionTestUtils;

class StartupTest extends GatewayTestBase {

    @Autowired
    DomainMapper domainMapper;

    @Autowired
    WhiteListMapper whiteListMapper;

    @Autowired
    DomainServiceImpl domainService;

    @Test
    void routingTableHoldsEveryDomainRow() {
        // DOMAIN_LIST is a static cache keyed by domain name, so it must match the domain table
        // row for DS.
        Domain loaded = DomainServiceImpl.DOMAIN_LIST.getIfPresent(DsTaskConstant.DS);
        assertThat(loaded).isNotNull();
        assertThat(loaded.getServer_url()).isEqualTo(domainMapper.selectOne(new Domain().setDomain(DsTaskConstant.DS)).getServer_url());

        Domain added = new Domain().setDomain("j2-domain").setServer_url("http://localhost:1").setPrefix("/v2");
        domainMapper.insertSelective(added);
        try {
            // Runs the scheduled reload by name through reflection instead of waiting for its
            // schedule.
            ReflectionTestUtils.invokeMethod(domainService, "ScheduledDomainList");
            assertThat(DomainServiceImpl.DOMAIN_LIST.getIfPresent("j2-domain").getPrefix()).isEqualTo("/v2");
        } finally {
            domainMapper.delete(new Domain().setDomain("j2-domain"));
            // Deleting the row alone would leave the cached entry until the next reload.
            DomainServiceImpl.DOMAIN_LIST.invalidate("j2-domain");
        }
    }

    @Test
    void whitelistAnswersOnlyTheTaskServiceUrls() {
        WhiteList own = new WhiteList().setUrl("/j3/own").setDomain(DsTaskConstant.DS);
        WhiteList other = new WhiteList().setUrl("/j3/other").setDomain("cloud-market");
        whiteListMapper.insert(own);
        whiteListMapper.insert(other);
        try {
            // Only URLs whose domain is DS are returned, so the row for the other domain must be
            // absent.
            assertThat(json(get("/whitelist", null)).getJSONArray("data")).contains("/j3/own").doesNotContain("/j3/other");
        } finally {
            whiteListMapper.delete(own);
            whiteListMapper.delete(other);
        }
    }

    @Test
    void networkTimePrintsTheClock() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Captures standard output and restores it in finally, so later tests still print
        // normally.
        System.setOut(new PrintStream(printed));
        long before = System.currentTimeMillis();
        try {
            NetworkTime.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // The printed value must be epoch milliseconds that fall within the test's own before and
        // after readings, bounds included.
        assertThat(Long.parseLong(printed.toString().trim())).isBetween(before, System.currentTimeMillis());
    }
}
