// Stand-in for BRVAH v2 (not served): a row that tells a multi-type adapter its view type.
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
