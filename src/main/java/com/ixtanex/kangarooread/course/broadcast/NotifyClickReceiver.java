/*
 * Handles notification clicks by opening screens for two broadcast actions; a missing action is
 * ignored.
 */
package com.ixtanex.kangarooread.course.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.blankj.utilcode.util.ActivityUtils;
import com.ixtanex.kangarooread.MainV3Activity;
import com.ixtanex.kangarooread.utils.IntentHelper;

public class NotifyClickReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action != null) {
            if (action.equals("com.ixtanex.kangaroo.jump_to_audio_detail")) {
                // Missing extras default to -1 for the ids and 0 for TYPE, and a TYPE of 0 leads
                // to book detail.
                int id = intent.getIntExtra("id", -1);
                int id_ = intent.getIntExtra("id_", -1);
                intent.getIntExtra("position", -1);
                int type = intent.getIntExtra("TYPE", 0);

                // Opens the main activity first when it is not in the stack, so the detail screen
                // has it underneath.
                if (!ActivityUtils.isActivityExistsInStack(MainV3Activity.class)) {
                    IntentHelper.showMainActivity(context);
                }

                // Types 100 and 101 both open the sub-class screen with both ids; any other type
                // opens book detail with id alone.
                if (type == 100) {
                    IntentHelper.showSubClassActivity(context, id, id_, 0);
                } else if (type == 101) {
                    IntentHelper.showSubClassActivity(context, id, id_, 0);
                } else {
                    IntentHelper.showBookDetailActivity(context, id);
                }
            } else if (action.equals("com.ixtanex.kangaroo.clockin")) {
                IntentHelper.showMessageSubscribeListActivity(context);
            }
        }
    }
}
