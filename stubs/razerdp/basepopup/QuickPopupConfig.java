// Stand-in for BasePopup v2 (not served): placement settings for a QuickPopup.
package razerdp.basepopup;

import android.view.Gravity;

public class QuickPopupConfig {
    int gravity = Gravity.CENTER;
    int offsetY;
    int backgroundColor = 0x8f000000;

    public QuickPopupConfig gravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public QuickPopupConfig offsetY(int offsetY) {
        this.offsetY = offsetY;
        return this;
    }

    public QuickPopupConfig backgroundColor(int color) {
        this.backgroundColor = color;
        return this;
    }
}
