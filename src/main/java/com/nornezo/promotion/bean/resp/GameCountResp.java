/*
 * Empty response type that adds nothing to ResponseBody.
 */
package com.nornezo.promotion.bean.resp;

public class GameCountResp extends ResponseBody{
}
