package com.nornezo.promotion.player.PlayerCommonFeatures;

/**
 * A source the player can take its assets from: the player itself or the downloader.
 */
public interface APPCommonPlayerAssetSelection {
}
