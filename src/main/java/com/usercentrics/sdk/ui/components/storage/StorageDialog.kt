/*
 * Shows storage information in a cancelable, full-width AlertDialog. show builds a
 * StorageViewModel whose dismiss callback closes the dialog held here. It wraps that model in a
 * StorageView and keeps the shown dialog. dismissDialog can then close the dialog and drop the
 * reference.
 */
package com.usercentrics.sdk.ui.components.storage

import android.content.Context
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import com.usercentrics.sdk.models.settings.StorageInformation
import com.usercentrics.sdk.ui.Styles
import com.usercentrics.sdk.ui.extensions.toDialogContext
import com.usercentrics.sdk.ui.theme.ThemeData

internal class StorageDialog(
    private val theme: ThemeData,
    private val storageInformation: StorageInformation
) {

    /**
     * Set by show and cleared by dismissDialog, so a second dismiss call does nothing.
     */
    private var dialog: AlertDialog? = null

    fun show(context: Context) {
        val vm = StorageViewModel(
            storageInformation = storageInformation,
            onDismiss = { this.dismissDialog() }
        )
        dialog = createDialog(
            context = context,
            view = StorageView(
                dialogContext = context.toDialogContext(),
                theme = theme,
                viewModel = vm
            )
        )
    }

    private fun createDialog(context: Context, view: View): AlertDialog {
        val builder = AlertDialog.Builder(context, Styles.dialogTheme)

            .apply {
                setCancelable(true)
                setView(view)
            }
        builder.create()

        return builder.show().apply {
            // The width is stretched after showing, so the dialog spans the screen width while its
            // height wraps the content.
            window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        }
    }

    private fun dismissDialog() {
        dialog?.dismiss()
        dialog = null
    }
}
