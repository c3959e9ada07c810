/*
 * onCreate calls BaseActivity's onCreate first and then sets getLayoutId() as the content view;
 * onClick does nothing until a subclass overrides it.
 */
package com.ixtanex.kangarooread.base.base_activity;

import android.os.Bundle;
import android.view.View;

/**
 * 不带actionbar的公共Activity：the subclass layout is the whole content.
 */
public abstract class SimpleActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
    }

    protected abstract int getLayoutId();

    @Override
    public void onClick(View view) {

    }
}
