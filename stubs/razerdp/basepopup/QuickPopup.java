// Stand-in for BasePopup v2 (not served): the popup a QuickPopupBuilder makes.
package razerdp.basepopup;

import android.content.Context;
import android.view.View;

public class QuickPopup extends BasePopupWindow {
    private static int pendingLayoutId;

    QuickPopup(Context context, int layoutId, QuickPopupConfig config) {
        super(remember(context, layoutId));
        setPopupGravity(config.gravity);
        setOffsetY(config.offsetY);
        setBackgroundColor(config.backgroundColor);
    }

    private static Context remember(Context context, int layoutId) {
        pendingLayoutId = layoutId;
        return context;
    }

    @Override
    public View onCreateContentView() {
        return createPopupById(pendingLayoutId);
    }
}
