/*
 * Empty response base type; unlike BaseBean, it is not Serializable.
 */
package com.nornezo.promotion.bean.resp;

public class ResponseBody {
}
