package com.pbq.imagepicker;

/**
 * 替身：代替外部库 com.pbq.imagepicker 的 VideoPicker（没有任何仓库提供它）。
 * 只保存调用方设置的选项；本替身的 VideoGridActivity 只做单选、不带拍摄入口。
 */
public class VideoPicker {

    private static VideoPicker instance;

    public boolean multiMode = true;   //是否多选
    public boolean showCamera = true;  //是否显示拍摄

    public static VideoPicker getInstance() {
        if (instance == null) {
            instance = new VideoPicker();
        }
        return instance;
    }

    public void setMultiMode(boolean multiMode) {
        this.multiMode = multiMode;
    }

    public void setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
    }
}
