// Stand-in for the VisualOn OSMP+ SDK HDMI interface com.visualon.OSMPPlayer.VOCommonPlayerHDMI.
package com.visualon.OSMPPlayer;

public interface VOCommonPlayerHDMI {

	enum VO_OSMP_HDMI_CONNECTION_STATUS {
	}

	interface onHDMIConnectionChangeListener {
		VOOSMPType.VO_OSMP_RETURN_CODE onHDMIStateChangeEvent(VO_OSMP_HDMI_CONNECTION_STATUS status);
	}
}
