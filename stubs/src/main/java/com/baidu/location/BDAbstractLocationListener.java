// Stand-in for Baidu location SDK's com.baidu.location.BDAbstractLocationListener: what LocationClient hands its
// fixes to.
package com.baidu.location;

public abstract class BDAbstractLocationListener {

    public abstract void onReceiveLocation(BDLocation location);
}
