// Stand-in for Cling (org.teleal.common.util.MimeType): the wildcard type only.
package org.teleal.common.util;

public class MimeType {

	@Override
	public String toString() {
		return "*/*";
	}
}
