// Stand-in for Skeleton (not served): a placeholder shown while the real content loads.
package com.ethanhua.skeleton;

public interface SkeletonScreen {
    void show();

    void hide();
}
