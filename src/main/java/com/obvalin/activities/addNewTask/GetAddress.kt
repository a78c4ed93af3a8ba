package com.obvalin.activities.addNewTask

import android.app.Activity
import android.content.Intent
import android.location.Geocoder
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
            val found = if (Utils.get(etAddress).isEmpty()) null
                else Geocoder(this, Dependencies.getLocale(this)).getFromLocationName(Utils.get(etAddress), 1)?.firstOrNull()
            if (found == null) {
                Utils.snackBar(this, R.string.address_not_found)
            } else {
                setResult(Activity.RESULT_OK, Intent()
                        .putExtra("selected_address", found.getAddressLine(0) ?: Utils.get(etAddress))
                        .putExtra("selected_latlng", LatLng(found.latitude, found.longitude)))
                Transition.exit(this)
            }
        }
    }
}
