/*
 * One ListView built in code is the whole screen. A tap sets RESULT_OK with the tapped name and
 * leaves through Transition.exit. Leaving without a tap sets no result.
 */
package com.obvalin.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import com.obvalin.structure.BaseActivity
import com.obvalin.utility.Transition

/** Lists the templates of extra templates_array and returns the tapped one as extra template. */
class SearchTemplateActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra shows an empty list instead of failing.
        val templates = intent.getStringArrayExtra("templates_array") ?: arrayOf()
        val list = ListView(this)
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, templates)
        // The position indexes templates directly, because the adapter shows that array unchanged.
        list.setOnItemClickListener { _, _, position, _ ->
            setResult(Activity.RESULT_OK, Intent().putExtra("template", templates[position]))
            Transition.exit(this)
        }
        setContentView(list)
    }
}
