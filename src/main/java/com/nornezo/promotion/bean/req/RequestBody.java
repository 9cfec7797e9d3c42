/*
 * Empty request type that inherits serializability and its version ID from BaseBean.
 */
package com.nornezo.promotion.bean.req;

import com.nornezo.promotion.bean.base.BaseBean;

public class RequestBody extends BaseBean{
}
