/*
 * Shows banner images in a full-size ViewPager. setImagesUrl installs a fresh adapter whose pages
 * load each banner's img with Glide into a centre-cropped ImageView. A tap on a page calls the
 * current click listener with that page's position.
 */
package com.spark.pudmed.widget

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import com.spark.pudmed.GlideApp
import com.spark.pudmed.bean.Banner

/**
 * Banner pager: one page per banner; a tap reports the page's position.
 */
class FlyBanner(context: Context) : RelativeLayout(context) {
    private val pager = ViewPager(context)
    private var banners: List<Banner> = emptyList()
    /**
     * The default does nothing, so taps before setOnItemClickListener are ignored. The field is
     * read at tap time, so a listener set later also applies to pages already built.
     */
    private var onItemClick: (Int) -> Unit = {}

    init {
        addView(pager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setImagesUrl(list: List<Banner>) {
        banners = list
        pager.adapter = object : PagerAdapter() {
            override fun getCount() = banners.size

            // Each page's key object is its ImageView itself, as instantiateItem returns it.
            override fun isViewFromObject(view: View, obj: Any) = view === obj

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val image = ImageView(context).apply {
                    scaleType = ImageView.ScaleType.CENTER_CROP
                    setOnClickListener { onItemClick(position) }
                }
                GlideApp.with(context).load(banners[position].img).into(image)
                container.addView(image)
                return image
            }

            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                container.removeView(obj as View)
            }
        }
    }

    fun setOnItemClickListener(listener: (position: Int) -> Unit) {
        onItemClick = listener
    }
}
