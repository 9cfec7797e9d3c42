package com.nornezo.platform.mmstack;

import java.io.Serializable;

/**
 * The update the portal offered at init (null when there is none).
 */
public class MMUpdateVerify {
	public static UpdateFile updateFile;

	/** The new version and where its APK is. */
	public static class UpdateFile implements Serializable {
		private static final long serialVersionUID = 1L;
		private String version;
		private String url;

		public UpdateFile(String version, String url) {
			this.version = version;
			this.url = url;
		}

		public String getVersion() {
			return version;
		}

		public String getUrl() {
			return url;
		}
	}
}
