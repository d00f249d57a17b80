/*
 * Adapts the platform AlertDialog.Builder to Anko's AlertBuilder interface, so Anko-style DSL code
 * can configure a dialog. Property setters and the button and item methods pass their values
 * straight to the wrapped builder. Getters always throw through noGetter, so the properties can
 * only be written. Two settings, onShow and canceledOnTouchOutside, live in fields and are applied
 * in build after create, because they act on the created dialog. show goes through build, so shown
 * dialogs get both settings.
 */
package com.ixritec.common.gui.util.dialogs

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.Drawable
import android.view.KeyEvent
import android.view.View
import android.widget.ListAdapter
import com.ixritec.common.util.getFromHtml
import org.jetbrains.anko.AlertBuilder
import org.jetbrains.anko.internals.AnkoInternals

class GldAlertBuilder(override val ctx: Context, val theme: Int? = null) : AlertBuilder<AlertDialog> {
    /**
     * A null theme picks the constructor without a theme argument, so the context's default dialog
     * theme applies.
     */
    private val builder = if (theme != null) AlertDialog.Builder(ctx, theme) else AlertDialog.Builder(ctx)
    /**
     * Read only in build; assigning it after a dialog is built does not affect that dialog.
     * onShowDialog writes this same field, so the last assignment wins.
     */
    var onShow: ((AlertDialog) -> Unit)? = null
    var canceledOnTouchOutside: Boolean = true

    override var title: CharSequence
        /**
         * DeprecationLevel.ERROR makes reading this property a compile error in Kotlin, and the
         * getter body throws if it is reached anyway; the same holds for every property below.
         */
        @Deprecated(AnkoInternals.NO_GETTER, level = DeprecationLevel.ERROR) get() = AnkoInternals.noGetter()
        set(v) {
            builder.setTitle(v)
        }
    override var titleResource: Int
        @Deprecated(AnkoInternals.NO_GETTER, level = DeprecationLevel.ERROR) get() = AnkoInternals.noGetter()
        set(v) {
            builder.setTitle(v)
        }
    // The message text is rendered as HTML.
    override var message: CharSequence
        @Deprecated(AnkoInternals.NO_GETTER, level = DeprecationLevel.ERROR) get() = AnkoInternals.noGetter()
        set(v) {
            // toString drops any spans already on the incoming text, so only styling expressed as
            // HTML markup survives the conversion.
            builder.setMessage(v.toString().getFromHtml())
        }
    override var messageResource: Int
        @Deprecated(AnkoInternals.NO_GETTER, level = DeprecationLevel.ERROR) get() = AnkoInternals.noGetter()
        set(v) {
            // Unlike the text setter, a string resource is handed over as is, with no HTML
            // conversion.
            builder.setMessage(v)
        }
    override var icon: Drawable
        @Deprecated(AnkoInternals.NO_GETTER, level = DeprecationLevel.ERROR) get() = AnkoInternals.noGetter()
        set(v) {
            builder.setIcon(v)
        }
    override var iconResource: Int
        @Deprecated(AnkoInternals.NO_GETTER, level = DeprecationLevel.ERROR) get() = AnkoInternals.noGetter()
        set(v) {
            builder.setIcon(v)
        }
    override var customTitle: View
        @Deprecated(AnkoInternals.NO_GETTER, level = DeprecationLevel.ERROR) get() = AnkoInternals.noGetter()
        set(v) {
            builder.setCustomTitle(v)
        }
    override var customView: View
        @Deprecated(AnkoInternals.NO_GETTER, level = DeprecationLevel.ERROR) get() = AnkoInternals.noGetter()
        set(v) {
            builder.setView(v)
        }
    var cancelable: Boolean
        @Deprecated(AnkoInternals.NO_GETTER, level = DeprecationLevel.ERROR) get() = AnkoInternals.noGetter()
        set(v) {
            builder.setCancelable(v)
        }

    fun onDismissed(handler: (DialogInterface) -> Unit) {
        builder.setOnDismissListener { handler(it) }
    }

    override fun onCancelled(handler: (dialog: DialogInterface) -> Unit) {
        builder.setOnCancelListener { handler(it) }
    }

    override fun onKeyPressed(handler: (DialogInterface, keyCode: Int, e: KeyEvent) -> Boolean) {
        builder.setOnKeyListener { dialog, keyCode, event ->
            handler(dialog, keyCode, event)
        }
    }

    fun okButton(onClicked: (DialogInterface) -> Unit) {
        positiveButton(android.R.string.ok, onClicked)
    }

    /**
     * The listener overloads pass the platform listener through unchanged, so it also receives the
     * clicked button's index; the lambda overloads discard that index.
     */
    fun positiveButton(buttonTextResource: Int, onClicked: DialogInterface.OnClickListener) {
        builder.setPositiveButton(buttonTextResource, onClicked)
    }

    override fun positiveButton(buttonText: String, onClicked: (DialogInterface) -> Unit) {
        builder.setPositiveButton(buttonText) { d, _ -> onClicked(d) }
    }

    override fun positiveButton(buttonTextResource: Int, onClicked: (DialogInterface) -> Unit) {
        builder.setPositiveButton(buttonTextResource) { d, _ -> onClicked(d) }
    }

    fun negativeButton(buttonTextResource: Int, onClicked: DialogInterface.OnClickListener) {
        builder.setNegativeButton(buttonTextResource, onClicked)
    }

    override fun negativeButton(buttonText: String, onClicked: (DialogInterface) -> Unit) {
        builder.setNegativeButton(buttonText) { d, _ -> onClicked(d) }
    }

    override fun negativeButton(buttonTextResource: Int, onClicked: (DialogInterface) -> Unit) {
        builder.setNegativeButton(buttonTextResource) { d, _ -> onClicked(d) }
    }

    /**
     * The default puts the cancel label in the negative slot; false uses the neutral slot and
     * leaves the negative slot free. The builder keeps one button per slot, so a later call for
     * that slot replaces this one.
     */
    fun cancelButton(negative: Boolean = true, onClicked: (DialogInterface) -> Unit) {
        if (negative) {
            negativeButton(android.R.string.cancel, onClicked)
        } else {
            neutralButton(android.R.string.cancel, onClicked)
        }
    }

    fun neutralButton(buttonTextResource: Int, onClicked: (DialogInterface) -> Unit) {
        builder.setNeutralButton(buttonTextResource) { d, _ -> onClicked(d) }
    }

    fun neutralButton(buttonTextResource: String, onClicked: (DialogInterface) -> Unit) {
        builder.setNeutralButton(buttonTextResource) { d, _ -> onClicked(d) }
    }

    fun onShowDialog(onShow: (dialog: AlertDialog) -> Unit) {
        this.onShow = onShow
    }

    /**
     * These are the interface's names for the neutral slot and act the same as neutralButton.
     */
    override fun neutralPressed(buttonText: String, onClicked: (DialogInterface) -> Unit) {
        builder.setNeutralButton(buttonText) { d, _ -> onClicked(d) }
    }

    override fun neutralPressed(buttonTextResource: Int, onClicked: (DialogInterface) -> Unit) {
        builder.setNeutralButton(buttonTextResource) { d, _ -> onClicked(d) }
    }

    fun items(adapter: ListAdapter, onItemSelected: (dialog: DialogInterface, which: Int) -> Unit) {
        builder.setAdapter(adapter) { dialog, which ->
            onItemSelected(dialog, which)
        }
    }

    override fun items(items: List<CharSequence>, onItemSelected: (dialog: DialogInterface, which: Int) -> Unit) {
        // Each entry is turned into a String, so spans on the entries are lost.
        builder.setItems(items.map { it.toString() }.toTypedArray()) { dialog, which -> onItemSelected(dialog, which) }
    }

    override fun <T> items(
        items: List<T>,
        onItemSelected: (dialog: DialogInterface, item: T, index: Int) -> Unit
    ) {
        // The tapped row index is used to look up the original element: for items [a, b, c],
        // tapping the second row passes items[1] and 1. Because the lookup is by index, entries
        // with the same label still map to different elements.
        builder.setItems(items.map { it.toString() }.toTypedArray()) { dialog, which -> onItemSelected(dialog, items[which], which) }
    }

    override fun build(): AlertDialog {
        val res = builder.create()
        // Has to follow create, since this is a setting on the dialog and not on the builder.
        res.setCanceledOnTouchOutside(canceledOnTouchOutside)
        // The callback hands over res, already typed as AlertDialog, instead of the
        // DialogInterface the listener receives. A null onShow sets no listener.
        onShow?.let { onShow -> res.setOnShowListener { _ -> onShow(res) } }
        return res
    }

    override fun show(): AlertDialog {
        // Each call creates a new dialog from the same builder state.
        val res = build()
        res.show()
        return res
    }

    /**
     * JvmName keeps these methods from clashing on the JVM with the setters generated for the
     * properties of the same names.
     */
    @JvmName("setTitleText") fun setTitle(text: CharSequence) { title = text }
    @JvmName("setTitleRes") fun setTitleResource(res: Int) { titleResource = res }
    @JvmName("setMessageText") fun setMessage(text: CharSequence) { message = text }
    @JvmName("setMessageRes") fun setMessageResource(res: Int) { messageResource = res }
    @JvmName("setCancelableValue") fun setCancelable(value: Boolean) { cancelable = value }
}
