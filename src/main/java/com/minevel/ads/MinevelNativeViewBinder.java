package com.minevel.ads;

/**
 * The app's native ad layout and the ids of its views. An id of 0 leaves that field out.
 */
public class MinevelNativeViewBinder {
    public final int layoutId;
    public final int titleId;
    public final int textId;
    public final int callToActionId;
    public final int mainImageId;
    public final int iconImageId;
    public final int privacyInformationIconImageId;

    public MinevelNativeViewBinder(int layoutId, int titleId, int textId, int callToActionId,
                                   int mainImageId, int iconImageId, int privacyInformationIconImageId) {
        this.layoutId = layoutId;
        this.titleId = titleId;
        this.textId = textId;
        this.callToActionId = callToActionId;
        this.mainImageId = mainImageId;
        this.iconImageId = iconImageId;
        this.privacyInformationIconImageId = privacyInformationIconImageId;
    }
}
