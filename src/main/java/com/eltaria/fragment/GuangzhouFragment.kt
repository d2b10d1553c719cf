/*
 * Switches the fragment's root container between a city-wide news list and a region pager, based
 * on the region and street the user last chose. initData reads the channel arguments and applies
 * the region stored in SpHelper. Tapping view_location opens the region picker, and
 * onActivityResult stores the choice and applies it. state records which child is attached, so a
 * fragment transaction is committed only when the mode changes. A region change while the pager is
 * already shown is passed to the existing pager through setRegion.
 */
package com.eltaria.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.bean.RegionBo
import com.bean.StreetBo
import com.eltaria.activity.RegionSelectActivity
import com.eltaria.utils.SpHelper
import com.gmedia.dayooapp.R
import kotlinx.android.synthetic.main.fragment_guangzhou.*

class GuangzhouFragment : BaseFragment() {

    private var name: String? = null
    private var selectedStreetId: String? = null
    private var channelId = "-1"
    // Set the first time the pager is created and never cleared; it only decides whether an
    // in-place update is possible.
    private var regionFragmentCreated = false
    // Both child fragments are created lazily and then kept, so switching back to news reuses the
    // same list instance.
    private var newsFragment: NewsListFragment? = null
    private var regionFragment: RegionPagerFragment? = null
    private var selectedIdentify = "th"

    // Stays STATE_INITIAL until applyRegion first runs, and from then on is STATE_NEWS or
    // STATE_REGION.
    private var state = STATE_INITIAL

    override fun getLayoutId(): Int = R.layout.fragment_guangzhou

    override fun initData() {
        super.initData()

        // Falls back to "-1" when either the arguments bundle or the key is missing.
        channelId = arguments?.getString("channelId", channelId) ?: channelId
        name = arguments?.getString("name", name)
        applyRegion(SpHelper.lastSelectRegion, SpHelper.lastSelectStreet)
        view_location.setOnClickListener(this)
    }

    private fun applyRegion(lastSelectRegion: RegionBo?, street: StreetBo?) {
        // Without a specific district the city-wide news list is shown
        if (lastSelectRegion == null || ("guangzhou" == lastSelectRegion.identify || 150 == lastSelectRegion.id || "广州" == lastSelectRegion.name || "广州" == lastSelectRegion.displayName)
                || lastSelectRegion.displayName.isNullOrEmpty()) {
            tv_location.text = "广州"
            if (state != STATE_NEWS) {
                // Uses fragmentManager!!, so this must only run while the fragment is attached.
                // commitAllowingStateLoss still commits after state has been saved, at the cost of
                // the change being lost if that state is restored.
                fragmentManager!!.beginTransaction()
                        .replace(R.id.root, getNewsFragment())
                        .commitAllowingStateLoss()
            }
            state = STATE_NEWS
        } else {
            if (!street?.name.isNullOrEmpty()) {
                // The district display name and the street name are joined with no separator
                // between them.
                tv_location.text = lastSelectRegion.displayName + street?.name
            } else {
                tv_location.text = lastSelectRegion.displayName
            }
            selectedStreetId = street?.id
            selectedIdentify = lastSelectRegion.identify
            if (state != STATE_REGION) {
                // A pager cached from an earlier region holds that region's arguments, so a new one
                // is created for the current selection.
                regionFragment = null
                fragmentManager!!.beginTransaction()
                        .replace(R.id.root, getRegionFragment(selectedIdentify, selectedStreetId))
                        .commitAllowingStateLoss()
            } else {
                if (regionFragmentCreated) {
                    // While the pager is already showing, the new identify and street are pushed
                    // into it instead of replacing the fragment.
                    getRegionFragment(selectedIdentify, selectedStreetId).setRegion(selectedIdentify, selectedStreetId)
                }
            }
            state = STATE_REGION
        }
    }

    private fun getNewsFragment(): NewsListFragment {
        if (newsFragment == null) {
            newsFragment = NewsListFragment.newInstance(name, channelId)
        }
        return newsFragment!!
    }

    private fun getRegionFragment(identify: String, selectedStreetId: String?): RegionPagerFragment {
        // identify and selectedStreetId are used only when a new pager is built; an existing pager
        // is returned unchanged.
        if (regionFragment == null) {
            regionFragment = RegionPagerFragment.newInstance(identify, selectedStreetId)
            regionFragmentCreated = true
        }
        return regionFragment!!
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.view_location -> {
                RegionSelectActivity.startForResult(this@GuangzhouFragment, REQUEST_CODE_REGION)
            }
        }
    }

    fun refreshContent() {
        when (state) {
            STATE_NEWS -> {
                // In news mode a refresh only scrolls the list back to the top.
                getNewsFragment().backToTop()
            }
            STATE_REGION -> {
                getRegionFragment(selectedIdentify, selectedStreetId).setRegion(selectedIdentify, selectedStreetId)
            }
            else -> {
                // Before any mode has been set, applyRegion(null, null) attaches the city-wide
                // news list.
                applyRegion(null, null)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other request code, a cancelled result, or a missing Intent leaves the current view
        // unchanged.
        if (requestCode == REQUEST_CODE_REGION && resultCode == Activity.RESULT_OK && data != null) {
            val arguments = data.getBundleExtra("bundle")
            val region = arguments.getSerializable("mRegion") as RegionBo?
            val street = arguments.getSerializable("mStreet") as StreetBo?

            SpHelper.lastSelectRegion = region
            // The choice is saved before it is applied, so a later initData restores the same
            // region and street.
            SpHelper.lastSelectStreet = street
            applyRegion(region, street)
        }
    }

    companion object {

        private const val REQUEST_CODE_REGION = 346

        private const val STATE_INITIAL = 1

        private const val STATE_NEWS = 2

        private const val STATE_REGION = 3

        /**
         * The two arguments set here are the ones initData reads back under "name" and
         * "channelId".
         */
        fun newInstance(channelName: String, channelId: String): GuangzhouFragment {
            val fragment = GuangzhouFragment()
            val args = Bundle()
            args.putString("name", channelName)
            args.putString("channelId", channelId)
            fragment.setArguments(args)
            return fragment
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
