package com.youth.banner.listener;

/**
 * Stand-in for the youth Banner library (not served by the registry): told the position of the
 * tapped page.
 */
public interface OnBannerListener {

    void OnBannerClick(int position);
}
