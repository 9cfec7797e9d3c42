package com.nornezo.promotion.bean.req;

import com.nornezo.promotion.bean.base.BaseBean;

/**
 * A portal request as sent in JSON: {"header":{...},"body":{...}}.
 */
public class RequestBean<T> extends BaseBean {
	private RequestHeader header;
	private T body;

	public void setHeader(RequestHeader header) {
		this.header = header;
	}

	public void setBody(T body) {
		this.body = body;
	}
}
