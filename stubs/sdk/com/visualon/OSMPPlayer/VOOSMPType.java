// Stand-in for the VisualOn OSMP+ SDK type holder com.visualon.OSMPPlayer.VOOSMPType (only the enums the app names).
package com.visualon.OSMPPlayer;

public class VOOSMPType {

	public enum VO_OSMP_RETURN_CODE {
		VO_OSMP_ERR_NONE(0), VO_OSMP_ERR_POINTER(1), VO_OSMP_ERR_UNKNOWN(3);

		private final int value;

		VO_OSMP_RETURN_CODE(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	public enum VO_OSMP_ASPECT_RATIO {
		VO_OSMP_RATIO_ORIGINAL, VO_OSMP_RATIO_11, VO_OSMP_RATIO_43, VO_OSMP_RATIO_169, VO_OSMP_RATIO_21, VO_OSMP_RATIO_AUTO;

		public static VO_OSMP_ASPECT_RATIO valueOf(int value) {
			VO_OSMP_ASPECT_RATIO[] all = values();
			return value >= 0 && value < all.length ? all[value] : VO_OSMP_RATIO_AUTO;
		}
	}

	public enum VO_OSMP_SRC_FLAG {
		VO_OSMP_FLAG_SRC_OPEN_SYNC, VO_OSMP_FLAG_SRC_OPEN_ASYNC
	}

	public enum VO_OSMP_DRM_KEY_EXPIRED_STATUS {
		VO_OSMP_DRM_KEY_EXPIRED_NO, VO_OSMP_DRM_KEY_EXPIRED_YES, VO_OSMP_DRM_KEY_EXPIRED_ERROR
	}
}
