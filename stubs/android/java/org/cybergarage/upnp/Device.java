/* Replacement for the modified CyberLink UPnP control point (org.cybergarage.upnp, not served): one UPnP device read from its description, with the app's connect flag and the device's IP. */
package org.cybergarage.upnp;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

public class Device {

	private final String location;
	private String deviceType;
	private String friendlyName;
	private String udn;
	private final List<Service> services = new ArrayList<Service>();
	private volatile boolean connectState;

	private Device(String location) {
		this.location = location;
	}

	/** Reads the device description at the location an SSDP answer gave. */
	static Device load(String location) throws Exception {
		Document doc = parse(location);
		Device d = new Device(location);
		Element device = (Element) doc.getElementsByTagNameNS("*", "device").item(0);
		d.deviceType = text(device, "deviceType");
		d.friendlyName = text(device, "friendlyName");
		d.udn = text(device, "UDN");
		URL base = new URL(location);
		String urlBase = text(doc.getDocumentElement(), "URLBase");
		if (urlBase != null && urlBase.length() > 0) {
			base = new URL(urlBase);
		}
		NodeList list = device.getElementsByTagNameNS("*", "service");
		for (int i = 0; i < list.getLength(); i++) {
			Element s = (Element) list.item(i);
			d.services.add(new Service(text(s, "serviceType"), new URL(base, text(s, "controlURL")).toString(),
					new URL(base, text(s, "SCPDURL")).toString()));
		}
		if (d.udn == null) {
			d.udn = location;
		}
		return d;
	}

	static Document parse(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(5000);
		InputStream in = conn.getInputStream();
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			return f.newDocumentBuilder().parse(in);
		} finally {
			in.close();
			conn.disconnect();
		}
	}

	static String text(Element parent, String name) {
		NodeList l = parent.getElementsByTagNameNS("*", name);
		return l.getLength() == 0 ? null : l.item(0).getTextContent().trim();
	}

	public String getFriendlyName() {
		return friendlyName;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public String getUDN() {
		return udn;
	}

	/** The host of the device's description URL. */
	public String getIp() {
		try {
			return new URL(location).getHost();
		} catch (Exception e) {
			return null;
		}
	}

	public boolean isConnectState() {
		return connectState;
	}

	public void setConnectState(boolean connectState) {
		this.connectState = connectState;
	}

	/** The service whose type names the given one, e.g. "AVTransport"; null when the device has none. */
	public Service getService(String type) {
		for (Service s : services) {
			if (s.getServiceType() != null && s.getServiceType().contains(":" + type + ":")) {
				return s;
			}
		}
		return null;
	}
}
