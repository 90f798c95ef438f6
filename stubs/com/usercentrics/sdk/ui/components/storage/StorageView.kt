// Stand-in for the consent SDK's storage dialog content, which no registry serves.
package com.usercentrics.sdk.ui.components.storage

import android.annotation.SuppressLint
import android.content.Context
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.usercentrics.sdk.models.settings.StorageInformation
import com.usercentrics.sdk.ui.components.UCTextView
import com.usercentrics.sdk.ui.theme.ThemeData

internal class StorageViewModel(val storageInformation: StorageInformation, val onDismiss: () -> Unit)

/** The storage title, one card per entry and a close row that dismisses. */
@SuppressLint("ViewConstructor")
internal class StorageView(dialogContext: Context, theme: ThemeData, viewModel: StorageViewModel) : LinearLayout(dialogContext) {
    init {
        orientation = VERTICAL
        addView(UCTextView(dialogContext).apply {
            applyTheme(theme)
            text = viewModel.storageInformation.title
        })
        addView(RecyclerView(dialogContext).apply {
            layoutManager = LinearLayoutManager(dialogContext)
            adapter = StorageAdapter(theme, viewModel.storageInformation.items)
        })
        addView(UCTextView(dialogContext).apply {
            applyTheme(theme)
            text = dialogContext.getString(android.R.string.ok)
            setOnClickListener { viewModel.onDismiss() }
        })
    }
}
