/*
 * Lists the addresses of the machine's network interfaces by walking each interface and then each
 * address on it.
 */
package com.jaltatia.ignite.jeelib.utils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SystemUtil {
    /**
     * IPv4 addresses of the interfaces that are up, loopback left out; null when they cannot be read.
     */
    public static List<String> getAllLocalIps() {
        List<String> ips = new ArrayList<>();
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // The instanceof check drops IPv6 addresses. A host with only down or loopback
                    // interfaces gets an empty list.
                    if (address instanceof Inet4Address) {
                        ips.add(address.getHostAddress());
                    }
                }
            }
        } catch (SocketException e) {
            // A failure to read the interfaces returns null rather than a partial list, so callers
            // must handle null apart from empty.
            return null;
        }
        return ips;
    }
}
