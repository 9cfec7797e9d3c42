/*
 * Builds request envelopes and reads the method code back from response headers. createRequest
 * wraps a body with a new, empty RequestHeader. parseCode logs every header and returns the
 * integer value of the last w-m header, or 0 if none is found.
 */
package com.nornezo.promotion.https;

import com.nornezo.platform.util.WasuLog;
import com.nornezo.promotion.bean.req.RequestBean;
import com.nornezo.promotion.bean.req.RequestBody;
import com.nornezo.promotion.bean.req.RequestHeader;

import org.apache.http.Header;

public class HttpHelper {

	public static RequestBean createRequest(RequestBody body) {
		RequestBean reqBean = new RequestBean<RequestBody>();
		reqBean.setBody(body);
		RequestHeader header = new RequestHeader();
		reqBean.setHeader(header);
		return reqBean;
	}
	
	public static int parseCode(Header[] headers) {
		int code = 0;
		for (Header h : headers) {
			if ("w-m".equals(h.getName())) {
					// A w-m value that is not a number makes Integer.parseInt throw
					// NumberFormatException.
					code = Integer.parseInt(h.getValue());
			}
			WasuLog.i("HTTP","header="+ h.getName() + " v="+h.getValue());
		}
		return code;
	}
	
}
