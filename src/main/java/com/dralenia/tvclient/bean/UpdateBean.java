/*
 * Holds update details: software version, instructions text and address, all as strings.
 */
package com.dralenia.tvclient.bean;

public class UpdateBean {
	public String softversion;
	public String softinstructions;
	public String softaddr;
}
