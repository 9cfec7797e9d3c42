/*
 * Callback through which the behaviour manager hands an event id and its message back to be
 * handled, answering with a return code.
 */
package com.nornezo.promotion.player.PlayerBehavior;

import com.visualon.OSMPPlayer.VOOSMPType;

public interface AppBehaviorManagerDelegate {

	VOOSMPType.VO_OSMP_RETURN_CODE handleBehaviorEvent(AppBehaviorManager.APP_BEHAVIOR_EVENT_ID id, String msg);
}
