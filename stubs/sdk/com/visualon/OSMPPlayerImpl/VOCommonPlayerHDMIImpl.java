// Stand-in for the VisualOn OSMP+ SDK class com.visualon.OSMPPlayerImpl.VOCommonPlayerHDMIImpl: HDMI detection does nothing.
package com.visualon.OSMPPlayerImpl;

import android.content.Context;

import com.visualon.OSMPPlayer.VOCommonPlayerHDMI;

public class VOCommonPlayerHDMIImpl implements VOCommonPlayerHDMI {

	public void enableHDMIDetection(Context context, boolean enable) {
	}
}
