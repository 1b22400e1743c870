/*
 * Lists the children of one catalog and opens a further screen when a row is tapped. newInstance
 * stores the catalog and a single-mode flag in the arguments, and lazy properties read them back
 * on first use. initData shows the children already present or loads them through the presenter.
 * refreshData reloads them with getCatalogs in single mode and changeUnit otherwise. Loaded lists
 * are written back into catalog.children, which the tap handler indexes by row position, so the
 * rows and that list must stay in the same order.
 */
package com.spark.pudmed.ui.backWord.modelList

import android.os.Bundle
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.spark.pudmed.bean.CatalogListBean
import com.spark.pudmed.ui.backWord.modelList.adapter.ModelListAdapter
import com.spark.pudmed.ui.backWord.wordList.WordListActivity
import com.spark.pudmed.ui.wordDetail.WordDetailActivity
import com.spark.pudmed.base.LifeFragment

import org.jetbrains.anko.startActivity

class ModelListFragment : LifeFragment<ModelListPresenter>() {

    companion object {
        val DATA = "data"
        val SINGLE = "is_single"
        /**
         * isSingle decides which presenter call refreshData makes; it defaults to false.
         */
        fun newInstance(data: CatalogListBean, isSingle: Boolean = false): ModelListFragment {
            val fragment = ModelListFragment()
            val bundle = Bundle()
            bundle.putSerializable(DATA, data)
            bundle.putBoolean(SINGLE, isSingle)
            fragment.arguments = bundle
            return fragment
        }
    }

    val component = ModelListComponent()
    /**
     * Read lazily, so the arguments from newInstance must be set before first access.
     */
    val catalog: CatalogListBean by lazy { arguments.getSerializable(DATA) as CatalogListBean }
    val isSingle by lazy { arguments.getBoolean(SINGLE, false) }
    val adapter by lazy { ModelListAdapter() }
    override val presenter = ModelListPresenter(this)

    override val layoutResId: Int = 0

    override fun initView(): View? = component.createView(this)

    override fun configView(view: View?) {
    }

    override fun handleEvent() {
        // The row position indexes catalog.children directly. Rows whose child has no id ignore
        // taps. Status 1 opens WordDetailActivity; any other status opens WordListActivity with
        // the child's name and video URL.
        component.rv.addOnItemTouchListener(
                object : OnItemClickListener() {
                    override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>?,
                                                   view: View?,
                                                   position: Int) {
                        catalog.children?.let { children ->
                            children[position].id?.let { id ->
                                if (catalog.children!![position].status == 1) {
                                    startActivity<WordDetailActivity>(WordDetailActivity.ID to id, WordDetailActivity.IS_ONE to false)
                                } else {
                                    startActivity<WordListActivity>(WordListActivity.ID to id, WordListActivity.NAME to catalog.children!![position].name, WordListActivity.URL to catalog.children!![position].videoUrl)
                                }
                            }
                        }
                    }
                }

        )
    }

    override fun initData() {
        // The adapter is attached to rv only once the data is ready; for a fetch that is inside
        // the callback. An empty result leaves children null, so the adapter receives null.
        if (catalog.children == null) {
            catalog.id?.let { id ->
                presenter.changeUnit(id, catalog.level) { children ->
                    if (children.isNotEmpty()) {
                        catalog.children = children
                    }
                    adapter.setNewData(catalog.children)
                    component.rv.adapter = adapter
                }
            }
        } else {
            adapter.setNewData(catalog.children)
            component.rv.adapter = adapter
        }


    }

    /**
     * Unlike initData, this assumes the adapter is already attached and only swaps its data. An
     * empty result keeps the previous children: with three shown and zero returned, the same three
     * rows stay.
     */
    fun refreshData() {
        catalog.id?.let { id ->
            if (isSingle) {
                // The list sits in the result's catalogList; a null list leaves the adapter
                // untouched.
                presenter.getCatalogs(id) { result ->
                    result.catalogList?.let { list ->
                        // Kept in catalog.children too: a tap reads the status from there.
                        if (list.isNotEmpty())
                            catalog.children = list
                        adapter.setNewData(catalog.children)
                        adapter.notifyDataSetChanged()
                    }

                }
            } else {
                presenter.changeUnit(id, catalog.level) {
                    if (it.isNotEmpty()) {
                        catalog.children = it
                    }
                    adapter.setNewData(catalog.children)
                    adapter.notifyDataSetChanged()
                }
            }
        }

    }

    /**
     * Returns the name of the catalog passed to newInstance.
     */
    fun getCatalogName(): String = catalog.name
}
