package com.obvalin.customview

import android.content.Context
import com.obvalin.model.CustomField

/** A Table or Checklist, shown read-only; its own screens in the larger app hand it back edited. */
class CustomFieldCheckList(context: Context) : CustomFieldBaseView(context) {
    fun updateCustomField(customField: CustomField?) {
        if (customField != null) reflect(customField)
    }
}
