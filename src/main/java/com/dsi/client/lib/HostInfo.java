package com.dsi.client.lib;

import android.util.Log;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * One payment server from the configured list: the name as given and the address it resolved to.
 */
public class HostInfo {
	private static final String LOGTAG = "HostInfo";

	InetAddress inetAddress;
	String nameGiven;

	/**
	 * Resolves a host name or a dotted address, which may block on DNS. An empty name or one that
	 * does not resolve gives null.
	 */
	public static HostInfo tryHost(String name) {
		String trimmed = name.trim();
		if (trimmed.length() == 0) {
			return null;
		}
		try {
			HostInfo hi = new HostInfo();
			hi.nameGiven = name;
			hi.inetAddress = InetAddress.getByName(trimmed);
			return hi;
		} catch (UnknownHostException e) {
			Log.e(LOGTAG, "unable to resolve " + name);
			return null;
		}
	}

	@Override
	public String toString() {
		return nameGiven + "/" + inetAddress.getHostAddress();
	}
}
