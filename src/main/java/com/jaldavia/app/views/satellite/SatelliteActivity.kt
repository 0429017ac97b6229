/*
 * Hosts the satellite screen from a view-binding layout. onCreate installs the layout's toolbar as
 * the action bar with the satellite title and an up arrow, and onOptionsItemSelected closes the
 * activity when that arrow is tapped.
 */
package com.jaldavia.app.views.satellite

import android.os.Bundle
import android.view.MenuItem
import com.jaldavia.app.R
import com.jaldavia.app.views.base.BaseActivity
import databinding.ActivitySatelliteBinding

class SatelliteActivity : BaseActivity() {

    override fun screenName(): String {
        return "satelliet"
    }

    private lateinit var binding: ActivitySatelliteBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivitySatelliteBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The toolbar must be installed before supportActionBar is read below; otherwise it stays
        // null and the title and up arrow are never set.
        setSupportActionBar(binding.toolbar)

        supportActionBar?.let {
            it.setTitle(R.string.satellite_title)
            it.setDisplayHomeAsUpEnabled(true)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            finish()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }
}
