package com.daasuu.ei;

import android.animation.TimeInterpolator;

/**
 * 替身：代替外部库 com.daasuu:EasingInterpolator 的 EasingInterpolator（仓库不提供该库）。
 * shinebutton 0.1.7 只调用 new EasingInterpolator(Ease.QUART_OUT)，交给 ValueAnimator.setInterpolator。
 */
public class EasingInterpolator implements TimeInterpolator {

    /**
     * Ease 只有 QUART_OUT 一种，所以不用保存它。
     */
    public EasingInterpolator(Ease ease) {
    }

    @Override
    public float getInterpolation(float input) {
        // QUART_OUT：四次方缓出，1 - (1 - t)^4
        float rest = 1f - input;
        return 1f - rest * rest * rest * rest;
    }
}
