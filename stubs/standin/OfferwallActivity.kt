// Stand-in for every offerwall SDK's own screen: it names the provider whose offerwall was opened.
package standin

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView

class OfferwallActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply { text = intent.getStringExtra(EXTRA_PROVIDER) })
    }

    companion object {
        const val EXTRA_PROVIDER = "provider"

        fun start(context: Context, provider: String) =
            context.startActivity(Intent(context, OfferwallActivity::class.java).putExtra(EXTRA_PROVIDER, provider))
    }
}
