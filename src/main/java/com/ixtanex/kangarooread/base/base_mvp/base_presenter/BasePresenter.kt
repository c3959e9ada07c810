package com.ixtanex.kangarooread.base.base_mvp.base_presenter

/**
 * Presenter bound to one view between attachView and detachView; check isViewAttached before
 * using view from a callback.
 */
abstract class BasePresenter<V> {

    private var mView: V? = null

    fun attachView(view: V) {
        mView = view
    }

    fun detachView() {
        mView = null
    }

    val isViewAttached: Boolean
        get() = mView != null

    /**
     * Throws when detached; async callbacks should check isViewAttached first.
     */
    val view: V
        get() = mView ?: throw IllegalStateException("view is not attached")
}
