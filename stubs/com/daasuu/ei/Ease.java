package com.daasuu.ei;

/**
 * 替身：代替外部库 com.daasuu:EasingInterpolator 的 Ease（仓库不提供该库）。
 * shinebutton 0.1.7 的字节码只用到 QUART_OUT。
 */
public enum Ease {
    QUART_OUT
}
