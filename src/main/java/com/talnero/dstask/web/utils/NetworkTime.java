/*
 * Returns the local system clock in epoch milliseconds, and main prints that value.
 */
package com.talnero.dstask.web.utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetworkTime {

    private static final Logger log = LoggerFactory.getLogger(NetworkTime.class);

    public long getNetworkTime() {

        return System.currentTimeMillis();
    }

    public static void main(String[] args) {

        long networkTime = new NetworkTime().getNetworkTime();
        System.out.println(networkTime);
    }
}
