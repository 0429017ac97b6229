package com.selmemex.mobilesdk.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import app.consent.ui.ConsentPagerAdapter
import com.jaldavia.app.R
import com.selmemex.mobilesdk.ui.activity.ParentHomeScreen

/**
 * The NavHost's start destination on the consent screen: the pager of the purposes and vendors
 * tabs. The vendor details open over it, so the tabs navigate from inside the NavHost.
 */
class ConsentPagerScreen : Fragment() {

    private var pager: ViewPager? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val home = activity as? ParentHomeScreen
        return ViewPager(inflater.context).apply {
            id = R.id.pmViewPager
            adapter = ConsentPagerAdapter(childFragmentManager)
            currentItem = home?.currentTab ?: 0
            addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(position: Int) {
                    home?.onTabShown(position)
                }
            })
            pager = this
        }
    }

    fun showPage(tab: Int) {
        pager?.currentItem = tab
    }

    override fun onDestroyView() {
        super.onDestroyView()
        pager = null
    }
}
