/*
 * Dialog preference whose JvmOverloads constructor also allows creation from a context alone.
 */
package astonishing.maxvolume.view

import android.content.Context
import android.util.AttributeSet
import androidx.preference.DialogPreference

class ResetVolumes @JvmOverloads constructor(context: Context, attr: AttributeSet? = null): DialogPreference(context, attr)
