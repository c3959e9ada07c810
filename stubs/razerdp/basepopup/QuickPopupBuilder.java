// Stand-in for BasePopup v2 (not served): builds and shows a popup from a layout id without a subclass.
package razerdp.basepopup;

import android.content.Context;
import android.view.View;

public class QuickPopupBuilder {
    private final Context context;
    private int layoutId;
    private QuickPopupConfig config = new QuickPopupConfig();

    private QuickPopupBuilder(Context context) {
        this.context = context;
    }

    public static QuickPopupBuilder with(Context context) {
        return new QuickPopupBuilder(context);
    }

    public QuickPopupBuilder contentView(int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    public QuickPopupBuilder config(QuickPopupConfig config) {
        this.config = config == null ? new QuickPopupConfig() : config;
        return this;
    }

    public QuickPopup build() {
        return new QuickPopup(context, layoutId, config);
    }

    /** Builds the popup and shows it below the anchor. */
    public QuickPopup show(View anchorView) {
        QuickPopup popup = build();
        popup.showPopupWindow(anchorView);
        return popup;
    }
}
