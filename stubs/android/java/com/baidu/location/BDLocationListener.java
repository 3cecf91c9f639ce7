/* Stand-in for the Baidu location SDK (not served): receives the fix that LocationClient.start() finds. */
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
