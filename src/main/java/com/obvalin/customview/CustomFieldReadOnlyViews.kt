package com.obvalin.customview

import android.content.Context

// The stored images, documents (with their expiry) and expected code, shown read-only: this screen
// leaves their edit callbacks empty.
class CustomFieldImageView(context: Context) : CustomFieldBaseView(context)

class CustomFieldDocumentView(context: Context) : CustomFieldBaseView(context)

class CustomFieldVerifyBarcodeView(context: Context) : CustomFieldBaseView(context)
