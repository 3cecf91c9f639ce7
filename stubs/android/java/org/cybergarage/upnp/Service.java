/* Replacement for the modified CyberLink UPnP control point (org.cybergarage.upnp, not served): a device's service, its actions and the value ranges of its state variables. */
package org.cybergarage.upnp;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Service {

	private final String serviceType;
	private final String controlURL;
	private final String scpdURL;

	Service(String serviceType, String controlURL, String scpdURL) {
		this.serviceType = serviceType;
		this.controlURL = controlURL;
		this.scpdURL = scpdURL;
	}

	public String getServiceType() {
		return serviceType;
	}

	public String getControlURL() {
		return controlURL;
	}

	/**
	 * Always gives an Action, even for a name the service description does not define; CyberLink's
	 * Service.getAction gives null for an action that is not in the service's action list.
	 */
	public Action getAction(String name) {
		return new Action(this, name);
	}

	/**
	 * The allowed value range of a state variable from the service description: {minimum, maximum}, or
	 * null when the description cannot be read or gives no range.
	 */
	public String[] getAllowedValueRange(String variable) {
		try {
			NodeList vars = Device.parse(scpdURL).getElementsByTagNameNS("*", "stateVariable");
			for (int i = 0; i < vars.getLength(); i++) {
				Element v = (Element) vars.item(i);
				if (variable.equals(Device.text(v, "name"))) {
					String min = Device.text(v, "minimum");
					String max = Device.text(v, "maximum");
					return min == null || max == null ? null : new String[] { min, max };
				}
			}
		} catch (Exception e) {
			// unreadable description: no range
		}
		return null;
	}
}
