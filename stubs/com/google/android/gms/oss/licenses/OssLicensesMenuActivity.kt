// Stand-in for the Play services open-source licences screen: a plain page built in code.
package com.google.android.gms.oss.licenses

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

class OssLicensesMenuActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "Open source licenses"
        val pad = (16 * resources.displayMetrics.density).toInt()
        setContentView(TextView(this).apply {
            text = "This screen lists the open-source licences of the libraries this app uses."
            setPadding(pad, pad, pad, pad)
        })
    }
}
