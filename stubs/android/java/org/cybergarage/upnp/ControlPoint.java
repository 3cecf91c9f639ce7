/* Replacement for the modified CyberLink UPnP control point (org.cybergarage.upnp, not served): finds UPnP devices by SSDP search and keeps them. Only the members the app's push classes call. */
package org.cybergarage.upnp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * An SSDP M-SEARCH goes to every address of the setting {@link #TARGETS} (system property, "host:port"
 * entries separated by commas; by default the SSDP multicast group); each answer's LOCATION is the
 * description of a device. Devices are kept by UDN, so one device stays one object across searches.
 */
public class ControlPoint {

	public static final String TARGETS = "ssdp.targets";
	private static final String DEFAULT_TARGETS = "239.255.255.250:1900";
	private static final int WAIT_MS = 1500;

	private final Map<String, Device> devices = new LinkedHashMap<String, Device>();

	/** Searches once and returns the devices that answered, described. */
	public synchronized List<Device> search() {
		List<Device> found = new ArrayList<Device>();
		DatagramSocket socket = null;
		try {
			socket = new DatagramSocket();
			socket.setSoTimeout(300);
			byte[] request = ("M-SEARCH * HTTP/1.1\r\nHOST: 239.255.255.250:1900\r\nMAN: \"ssdp:discover\"\r\nMX: 1\r\n"
					+ "ST: urn:schemas-upnp-org:device:MediaRenderer:1\r\n\r\n").getBytes("UTF-8");
			for (String target : System.getProperty(TARGETS, DEFAULT_TARGETS).split(",")) {
				String t = target.trim();
				int colon = t.lastIndexOf(':');
				if (colon > 0) {
					try {
						socket.send(new DatagramPacket(request, request.length,
								new InetSocketAddress(t.substring(0, colon), Integer.parseInt(t.substring(colon + 1)))));
					} catch (IOException e) {
						// an address that cannot be reached is skipped
					}
				}
			}
			List<String> locations = new ArrayList<String>();
			long end = System.currentTimeMillis() + WAIT_MS;
			byte[] buf = new byte[2048];
			while (System.currentTimeMillis() < end) {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				try {
					socket.receive(p);
				} catch (SocketTimeoutException e) {
					continue;
				}
				String location = header(new String(p.getData(), 0, p.getLength(), "UTF-8"), "LOCATION");
				if (location != null && !locations.contains(location)) {
					locations.add(location);
				}
			}
			for (String location : locations) {
				try {
					Device d = Device.load(location);
					Device known = devices.get(d.getUDN());
					if (known == null) {
						devices.put(d.getUDN(), d);
						known = d;
					}
					found.add(known);
				} catch (Exception e) {
					// a device whose description cannot be read is left out
				}
			}
		} catch (IOException e) {
			// no network: nothing found
		} finally {
			if (socket != null) {
				socket.close();
			}
		}
		return found;
	}

	private static String header(String message, String name) {
		for (String line : message.split("\r\n")) {
			int colon = line.indexOf(':');
			if (colon > 0 && line.substring(0, colon).trim().toUpperCase(Locale.US).equals(name)) {
				return line.substring(colon + 1).trim();
			}
		}
		return null;
	}
}
