// Stand-in for the image and video picker library the screens were written for (not served): takes
// the type, "maxCount" and "FLAG" from Constants' launchers, lets the user pick through the
// system's content picker, and answers with "result" (ArrayList<String> of local file paths, at
// most maxCount) and, when FLAG is set, "result_uri" (the first pick's uri as a string); a pick
// that leaves no readable file answers as a cancel.
package com.ixtanex.kangarooread.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.ixtanex.kangarooread.utils.audio.ChooseAudioUtils;

import java.util.ArrayList;
import java.util.List;

public class ChooseMediaActivity extends Activity {

    private static final int PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.addCategory(Intent.CATEGORY_OPENABLE);
            pick.setType(getIntent().getType());
            pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, getIntent().getIntExtra("maxCount", 1) > 1);
            startActivityForResult(pick, PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK) {
            return;
        }
        if (resultCode != RESULT_OK || data == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        final List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        final int max = getIntent().getIntExtra("maxCount", 1);
        final boolean flag = getIntent().getBooleanExtra("FLAG", false);
        // copying a picked file into the cache may take a while: off the main thread
        new Thread(() -> {
            ChooseAudioUtils resolver = new ChooseAudioUtils(getApplicationContext());
            ArrayList<String> paths = new ArrayList<>();
            for (Uri uri : uris.subList(0, Math.min(max, uris.size()))) {
                String path = resolver.getPath(getApplicationContext(), uri);
                if (path != null) {
                    paths.add(path);
                }
            }
            Intent result = new Intent().putStringArrayListExtra("result", paths);
            if (flag && !uris.isEmpty()) {
                result.putExtra("result_uri", uris.get(0).toString());
            }
            // nothing readable picked: answered as a cancel, since the screens read the first path
            runOnUiThread(() -> {
                setResult(paths.isEmpty() ? RESULT_CANCELED : RESULT_OK, result);
                finish();
            });
        }).start();
    }
}
