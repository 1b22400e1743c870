/*
 * Shows a textbook's units as a tabbed ViewPager, one page per module. initData asks the presenter
 * for the catalog of the book id taken from the intent. bindData keeps the top-level units in
 * catalogList and picks the unit to open; initModel or bindGroup then fill fragmentList and
 * install a pager adapter. Tapping the title opens a dialog listing catalogList, and choosing a
 * row reloads that unit through presenter.changeUnit and rebuilds the pages. fragmentList and
 * mAdapter are shared by every binding path, and onResume refreshes the visible page on every
 * resume except the first.
 */
package com.spark.pudmed.ui.backWord.modelList

import android.app.AlertDialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.spark.pudmed.R
import com.spark.pudmed.base.LifeActivity
import com.spark.pudmed.bean.Catalog
import com.spark.pudmed.bean.CatalogListBean
import com.spark.pudmed.ui.backWord.chooseBook.adapter.BookUnitAdapter
import com.spark.pudmed.ui.backWord.modelList.adapter.ModelPagerAdapter
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent

//教材模式二级列表
class ModelListActivity : LifeActivity<ModelListPresenter>() {

    /**
     * Read lazily from the ID extra; passed to getCatalogs and reused as the id of the single page
     * built by bindGroup.
     */
    val id: String by lazy {
        intent.getStringExtra(ID)
    }
    private val bookName: String by lazy {
        intent.getStringExtra(NAME)
    }

    /**
     * Filled by bindData. The dialog rows and the row-click handler both read this same list by
     * position, so row n always maps to catalogList[n].
     */
    val catalogList: ArrayList<CatalogListBean> by lazy {
        arrayListOf<CatalogListBean>()
    }

    companion object {
        val ID = "id"
        val NAME = "name"
    }

    /**
     * Assigned only inside bindModelGroup and bindGroup, so it stays uninitialized until one of
     * them has run.
     */
    lateinit var mAdapter: ModelPagerAdapter
    private val fragmentList: ArrayList<ModelListFragment> by lazy {
        arrayListOf<ModelListFragment>()
    }

    /**
     * Created on its first show, from the title click set up in initModel, so getDialogView runs
     * after bindData has filled catalogList.
     */
    val dialog: AlertDialog by lazy {
        val builder = AlertDialog.Builder(this)
        builder.setView(getDialogView())
        builder.setCancelable(true)
        setFinishOnTouchOutside(true)
        builder.create()
    }

    /**
     * Builds the unit list in code: a padded, rounded RecyclerView with a divider between rows,
     * backed by unitAdapter.
     */
    private fun getDialogView(): RecyclerView {
        val dialogView = RecyclerView(this)
        dialogView.layoutParams = ViewGroup.LayoutParams(matchParent, matchParent)
        val padding = dialogView.context.dip(15)
        dialogView.setPadding(padding, padding, padding, padding)
        dialogView.background = dialogView.resources.getDrawable(R.drawable.shape_whit_corner)
        dialogView.layoutManager = LinearLayoutManager(this)
        val itemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        itemDecoration.setDrawable(dialogView.resources.getDrawable(R.drawable.divider))
        dialogView.addItemDecoration(itemDecoration)
        unitAdapter.setNewData(catalogList)
        dialogView.adapter = unitAdapter
        // 选择单元后重新加载该单元的模块列表
        dialogView.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                // A null id is sent as an empty string, and the row's level goes along with it. On
                // an empty result the current pages stay as they were.
                presenter.changeUnit(catalogList[position].id ?: "", catalogList[position].level) { list ->
                    if (list.isEmpty()) {
                        mToast("数据出错啦，请稍候再试~~")
                        dialog.dismiss()
                    } else {
                        findViewById<TextView>(R.id.tv_title).text = catalogList[position].name
                        // Old pages are dropped before the new unit is bound, because
                        // bindModelGroup appends to fragmentList rather than replacing it.
                        // A unit opened without children made no pager adapter.
                        if (::mAdapter.isInitialized) mAdapter.removeAll()
                        fragmentList.clear()
                        bindModelGroup(list)
                        dialog.dismiss()
                    }
                }
            }

        })
        return dialogView
    }

    /**
     * Skips the first onResume, when the pages were just created, so only later returns to this
     * screen trigger a refresh.
     */
    var refreshFlag = false

    override val layoutResId = R.layout.activity_model_list

    override val presenter = ModelListPresenter(this)

    override fun configView() {
        setSupportActionBar(findViewById(R.id.tb_model_list))
        findViewById<TabLayout>(R.id.tl_model_list).setupWithViewPager(findViewById(R.id.vp_model_list))
    }

    override fun handleEvent() {
        findViewById<Toolbar>(R.id.tb_model_list).setNavigationOnClickListener {
            finish()
        }
    }

    override fun initData() {
        presenter.getCatalogs(id) { catalog ->
            bindData(catalog)
        }
    }

    private fun bindData(catalog: Catalog) {
        catalogList.addAll(catalog.catalogList ?: arrayListOf())
        // A remembered unit is opened by matching its id. With none, the first entry's first child
        // is opened. If the first entry has no or empty children, the whole list becomes one page.
        if (catalog.lastUnitId != null) {
            // Only top-level entries are compared with lastUnitId, not their children. If nothing
            // matches, nothing is bound and the title keeps its layout text.
            catalog.catalogList?.filter {
                it.id == catalog.lastUnitId
            }?.forEach {
                initModel(it)
            }
        } else {
            if (!catalog.catalogList.isNullOrEmpty()) {
                if (!catalog.catalogList?.get(0)?.children.isNullOrEmpty()) {
                    // The check above ensures that this first entry has at least one child here.
                    initModel(catalog.catalogList?.get(0)?.children?.get(0)!!)
                } else {
                    bindGroup(catalog.catalogList!!)
                }
            }
        }
    }

    /**
     * Makes the title show the unit name with a down arrow, and makes a tap on it open the unit
     * dialog at 280 by 300 dp over a transparent window background. A unit with no children leaves
     * the pager without an adapter.
     */
    private fun initModel(catalogListBean: CatalogListBean) {
        findViewById<TextView>(R.id.tv_title).text = catalogListBean.name
        findViewById<TextView>(R.id.tv_title).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down, 0)
        findViewById<TextView>(R.id.tv_title).compoundDrawablePadding = dip(5)
        findViewById<TextView>(R.id.tv_title).setOnClickListener {
            dialog.show()
            dialog.window.setLayout(dip(280), dip(300))
            dialog.window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        if (!catalogListBean.children.isNullOrEmpty()) {
            bindModelGroup(catalogListBean.children!!)
        }
    }

    /**
     * Adds one fragment per entry, in list order, so three children give three tabs. Each call
     * installs a new ModelPagerAdapter over the shared fragmentList and keeps it in mAdapter.
     */
    internal fun bindModelGroup(dataList: List<CatalogListBean>) {
        dataList.indices.forEach { index ->
            fragmentList.add(ModelListFragment.newInstance(dataList[index]))
        }
        findViewById<ViewPager>(R.id.vp_model_list).adapter = ModelPagerAdapter(fragmentManager, fragmentList).apply {
            mAdapter = this
        }
    }

    /**
     * Wraps the whole list in one synthetic entry named after the book. Because that makes a
     * single page, the tabs are hidden; the extra true is passed to newInstance for this case.
     */
    private fun bindGroup(dataList: List<CatalogListBean>) {
        findViewById<TextView>(R.id.tv_title).text = bookName
        findViewById<TabLayout>(R.id.tl_model_list).visibility = View.GONE
        val catalogListBean = CatalogListBean()
        catalogListBean.id = id
        catalogListBean.name = bookName
        catalogListBean.children = dataList
        fragmentList.add(ModelListFragment.newInstance(catalogListBean, true))
        findViewById<ViewPager>(R.id.vp_model_list).adapter = ModelPagerAdapter(fragmentManager, fragmentList).apply {
            mAdapter = this
        }
    }

    private val unitAdapter: BookUnitAdapter by lazy {
        BookUnitAdapter()
    }

    override fun onResume() {
        super.onResume()
        // Refreshes only the fragment at the pager's current index.
        if (refreshFlag) {
            // No pages when the catalog never loaded.
            fragmentList.getOrNull(findViewById<ViewPager>(R.id.vp_model_list).currentItem)?.refreshData()
        } else {
            refreshFlag = true
        }
    }

}
