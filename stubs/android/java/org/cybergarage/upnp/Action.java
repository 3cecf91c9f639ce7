/* Replacement for the modified CyberLink UPnP control point (org.cybergarage.upnp, not served): one SOAP control action, posted to the service's control URL. */
package org.cybergarage.upnp;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class Action {

	private final Service service;
	private final String name;
	private final Map<String, String> in = new LinkedHashMap<String, String>();
	private final Map<String, String> out = new LinkedHashMap<String, String>();

	Action(Service service, String name) {
		this.service = service;
		this.name = name;
	}

	public void setArgumentValue(String argument, String value) {
		in.put(argument, value);
	}

	public void setArgumentValue(String argument, int value) {
		in.put(argument, String.valueOf(value));
	}

	/** An output argument of the last successful post; null when there is none. */
	public String getArgumentValue(String argument) {
		return out.get(argument);
	}

	/** Posts the action; true when the device answered it without a fault. */
	public boolean postControlAction() {
		out.clear();
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
					+ "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" "
					+ "s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>");
			body.append("<u:").append(name).append(" xmlns:u=\"").append(service.getServiceType()).append("\">");
			for (Map.Entry<String, String> e : in.entrySet()) {
				body.append('<').append(e.getKey()).append('>').append(escape(e.getValue())).append("</")
						.append(e.getKey()).append('>');
			}
			body.append("</u:").append(name).append("></s:Body></s:Envelope>");
			byte[] data = body.toString().getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(service.getControlURL()).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"");
			conn.setRequestProperty("SOAPACTION", "\"" + service.getServiceType() + "#" + name + "\"");
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream os = conn.getOutputStream();
			os.write(data);
			os.close();
			if (conn.getResponseCode() != 200) {
				return false;
			}
			InputStream is = conn.getInputStream();
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			Document doc = f.newDocumentBuilder().parse(is);
			is.close();
			NodeList answers = doc.getElementsByTagNameNS("*", name + "Response");
			if (answers.getLength() == 0) {
				return false;
			}
			NodeList args = answers.item(0).getChildNodes();
			for (int i = 0; i < args.getLength(); i++) {
				Node n = args.item(i);
				if (n instanceof Element) {
					out.put(n.getLocalName() != null ? n.getLocalName() : n.getNodeName(), n.getTextContent());
				}
			}
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static String escape(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
