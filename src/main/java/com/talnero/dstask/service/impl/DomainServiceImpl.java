/*
 * Keeps an in-memory map from domain name to Domain row. A scheduled task refills it from the
 * domain table, and other classes read it through the static DOMAIN_LIST. Until the first run, two
 * seconds after startup, every lookup misses.
 */
package com.talnero.dstask.service.impl;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.talnero.dstask.bean.Domain;
import com.talnero.dstask.mapper.DomainMapper;

import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class DomainServiceImpl {

    private static final Logger log = LoggerFactory.getLogger(DomainServiceImpl.class);
    @Resource
    private DomainMapper domainMapper;

    /**
     * The refresh below only adds or replaces entries, so a row deleted from the table keeps its
     * cached entry.
     */
    public static Cache<String, Domain> DOMAIN_LIST = CacheBuilder.newBuilder().concurrencyLevel(8)
            .initialCapacity(20).build();

    /**
     * fixedDelay counts from the end of each run: the first run is at 2 s, then each later run
     * starts 1800 s after the previous one finishes.
     */
    @Scheduled(initialDelay = 2 * 1000, fixedDelay = 1800 * 1000)
    private void ScheduledDomainList() {

        List<Domain> domainList = domainMapper.selectAll();
        for (Domain domain : domainList) {

            // Keyed by domain name, so a later row with the same name replaces the earlier one.
            DOMAIN_LIST.put(domain.getDomain(), domain);
            log.info(domain.getDomain() + " domain: " + DOMAIN_LIST.getIfPresent(domain.getDomain()));
        }
    }

}
