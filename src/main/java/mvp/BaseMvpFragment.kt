package mvp

import android.os.Bundle
import base.MvpBasePresenter
import com.eldedex.game.base.LoadingFragment

/** A LoadingFragment with a presenter, made by createPresenter() and detached with the fragment. */
abstract class BaseMvpFragment<V, P : MvpBasePresenter<V>> : LoadingFragment() {
    lateinit var presenter: P

    abstract fun createPresenter(): P

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = createPresenter()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }
}
