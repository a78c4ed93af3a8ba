/*
 * The title is chosen from the address_type extra, and the box is prefilled from the address
 * extra. Confirming takes one of three paths. Empty text skips the lookup. On API 33 and later the
 * asynchronous listener is used, and its callbacks are moved back to the UI thread before they
 * touch views. Older devices use the blocking call. Every path ends in returnAddress. On no match
 * it shows a snackbar and keeps the screen open. On a match it sets the first address line and a
 * LatLng as the result and exits.
 */
package com.obvalin.activities.addNewTask

import android.app.Activity
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.os.Build
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import com.google.android.gms.maps.model.LatLng
import com.obvalin.R
import com.obvalin.appdata.Dependencies
import com.obvalin.structure.BaseActivity
import com.obvalin.utility.Transition
import com.obvalin.utility.Utils

/**
 * The address screen: the typed address is looked up and returned with its coordinates.
 */
class GetAddress : BaseActivity() {
    /**
     * Lazy because the locale is read through the activity context, which is not attached while
     * fields initialise.
     */
    val geocoder by lazy { Geocoder(this, Dependencies.getLocale(this)) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_get_address)
        title = getString(when (intent.getStringExtra("address_type")) {
            "pickup" -> R.string.pickup_address
            "delivery" -> R.string.delivery_address
            else -> R.string.address
        })
        val etAddress = findViewById<EditText>(R.id.etAddressGetAddress)
        etAddress.setText(intent.getStringExtra("address"))
        findViewById<Button>(R.id.btnConfirmGetAddress).setOnClickListener {
            val typed = Utils.get(etAddress)
            when {
                // Empty input is reported as not found without calling the geocoder.
                typed.isEmpty() -> returnAddress(null)
                Build.VERSION.SDK_INT >= 33 -> geocoder.getFromLocationName(typed, 1, object : Geocoder.GeocodeListener {
                    override fun onGeocode(addresses: MutableList<Address>) = runOnUiThread { returnAddress(addresses.firstOrNull()) }
                    override fun onError(errorMessage: String?) = runOnUiThread { returnAddress(null) }
                })
                else -> returnAddress(geocoder.getFromLocationName(typed, 1)?.firstOrNull())
            }
        }
    }

    private fun returnAddress(found: Address?) {
        if (found == null) {
            Utils.snackBar(this, R.string.address_not_found)
        } else {
            setResult(Activity.RESULT_OK, Intent()
                    .putExtra("selected_address", found.getAddressLine(0))
                    .putExtra("selected_latlng", LatLng(found.latitude, found.longitude)))
            Transition.exit(this)
        }
    }
}
