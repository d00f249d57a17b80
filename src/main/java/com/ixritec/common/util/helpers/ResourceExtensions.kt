/*
 * Resolves resource IDs into colors, strings, drawables, animations and views through
 * IxriTecApplication.context, and converts between dp and px using the system display density.
 * Several extensions also have a top-level @JvmName twin that takes the ID as an argument, for
 * callers that cannot use extension syntax.
 */
@file:Suppress("WRONG_ANNOTATION_TARGET")

package com.ixritec.common.util.helpers

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils

import androidx.annotation.ArrayRes
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import androidx.annotation.NonNull
import androidx.annotation.Nullable
import androidx.annotation.PluralsRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat

import com.ixritec.common.gui.IxriTecApplication
import com.ixritec.common.util.getFromHtml

/**
 * Uses system display metrics.
 */
private fun getDensity(): Float {
  return Resources.getSystem().displayMetrics.density
}

/**
 * Truncates the result: on a 2.625 density screen, 10.asPx() is 26.
 */
fun Int.asPx() = (this * getDensity()).toInt()
val Int.asPx: Int get() = asPx()
@JvmName("asPxOf") fun asPx(value: Int) = value.asPx()

/**
 * This truncates as well: at density 2.625, 26.asDp() is 26 / 2.625 = 9.9, which becomes 9.
 */
fun Int.asDp() = (this / getDensity()).toInt()

/**
 * With a non-null root, the inflated view is attached to root and root is returned; with null, the
 * unattached view itself is returned.
 */
fun @LayoutRes Int.inflateLayout(
  @NonNull ctx: Context = IxriTecApplication.context,
  @Nullable root: ViewGroup? = null
): View = LayoutInflater.from(ctx).inflate(this, root)

fun Int.asAnim(): Animation = AnimationUtils.loadAnimation(IxriTecApplication.context, this)

/**
 * The given duration replaces the one defined in the animation resource.
 */
fun Int.asAnim(duration: Long): Animation = asAnim().apply { setDuration(duration) }

fun @ColorRes Int.asColor(): Int = ContextCompat.getColor(IxriTecApplication.context, this)
val @ColorRes Int.asColor: Int get() = asColor()
@JvmName("asColorOf") fun asColor(@ColorRes color: Int) = color.asColor()

fun @ColorRes Int.asColorStateList(): ColorStateList? = ContextCompat.getColorStateList(IxriTecApplication.context, this)

fun @StringRes Int.asString(@NonNull context: Context = IxriTecApplication.context): String
    = context.resources.getString(this)
/**
 * With no args this uses the plain lookup; otherwise the vararg overload formats them into the
 * string.
 */
@JvmName("asStringOf") fun asString(@StringRes string: Int, vararg args: Any?) =
    if (args.isEmpty()) string.asString() else string.asString(*args)

fun @ArrayRes Int.asStringArray(@NonNull context: Context = IxriTecApplication.context): Array<String> {
  return context.resources.getStringArray(this)
}
@JvmName("asStringArrayOf") fun asStringArray(@ArrayRes array: Int) = array.asStringArray()

fun String.asString(@NonNull context: Context = IxriTecApplication.context): String? {
  // getIdentifier returns 0 for an unknown name, so a missing entry gives null rather than
  // throwing.
  val id = context.resources.getIdentifier(this, "string", context.packageName)
  return if (id > 0) id.asString(context) else null
}

@Suppress("DEPRECATION")
fun @StringRes Int.asUnderlinedString(): Spanned {
  return getFromHtml("<u>"+IxriTecApplication.context.resources.getString(this)+"</u>")
}

@Suppress("DEPRECATION")
fun String.asUnderlinedString(): Spanned {
  return getFromHtml("<u>"+this+"</u>")
}

/**
 * String.format here uses the default locale, not the resources' locale.
 */
fun @StringRes Int.asFormattedString(vararg args: Any?) = String.format(IxriTecApplication.context.getString(this), *args)
@JvmName("asFormattedStringOf") fun asFormattedString(@StringRes string: Int, vararg args: Any?) = string.asFormattedString(*args)

fun @StringRes Int.asString(vararg args: Any?) = IxriTecApplication.context.getString(this, *args)

fun @DrawableRes Int.asDrawable(): Drawable? = ContextCompat.getDrawable(
    IxriTecApplication.context, this
)
@JvmName("asDrawableOf") fun asDrawable(@DrawableRes drawable: Int) = drawable.asDrawable()

/**
 * This only picks the plural form for quantity; no arguments are formatted into it.
 */
fun @PluralsRes Int.asQuantityString(quantity: Int): String
    = IxriTecApplication.context.resources.getQuantityString(this, quantity)
