package base

import java.lang.ref.WeakReference

/** Holds its view weakly; getView() is null once the view is gone or detached. */
open class MvpBasePresenter<V>(view: V) {
    private var viewRef: WeakReference<V>? = WeakReference(view)

    fun getView(): V? = viewRef?.get()

    fun detachView() {
        viewRef = null
    }
}
