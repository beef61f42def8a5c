package app.translation.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.photo.translation.R

/**
 * Tells that external storage is short. Its dismissal is handed to the activity when that is a
 * DiskAlertListener.
 */
class DiskAlertDialog : DialogFragment() {

  interface DiskAlertListener {
    fun onDiskAlertDismissed()
  }

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
    AlertDialog.Builder(requireContext())
      .setMessage(R.string.disk_alert_message)
      .setPositiveButton(android.R.string.ok, null)
      .create()

  override fun onDismiss(dialog: DialogInterface) {
    super.onDismiss(dialog)
    (activity as? DiskAlertListener)?.onDiskAlertDismissed()
  }
}
