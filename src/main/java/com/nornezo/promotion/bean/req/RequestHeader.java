package com.nornezo.promotion.bean.req;

import com.nornezo.promotion.bean.AppConstant;
import com.nornezo.promotion.bean.base.BaseBean;

/**
 * The default header of a portal request: the client version and the time it was made (ms).
 */
public class RequestHeader extends BaseBean {
	private String version = AppConstant.versionName;
	private long time = System.currentTimeMillis();
}
