// Stand-in for Anko (org.jetbrains.anko: anko-commons and its DSL), which no registry serves:
// only the members this project calls, built on the framework and AppCompat dialogs.
package org.jetbrains.anko

import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import java.util.concurrent.Executors
import java.util.concurrent.Future

interface AlertBuilder<out D : DialogInterface> {
    val ctx: Context
    var title: CharSequence
    var message: CharSequence
    var isCancelable: Boolean
    var customView: View
    fun positiveButton(buttonText: String, onClicked: (dialog: DialogInterface) -> Unit)
    fun positiveButton(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit)
    fun negativeButton(buttonText: String, onClicked: (dialog: DialogInterface) -> Unit)
    fun negativeButton(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit)
    fun build(): D
    fun show(): D
}

typealias AlertBuilderFactory<D> = (Context) -> AlertBuilder<D>

/**
 * Unlike Anko's AndroidAlertBuilder, which wraps the framework android.app.AlertDialog.Builder,
 * this one wraps the AppCompat builder, so alert without a factory also gives an AppCompat dialog,
 * the same kind the appcompat factory gives.
 */
class AndroidAlertBuilder(override val ctx: Context) : AlertBuilder<AlertDialog> {
    private val builder = AlertDialog.Builder(ctx)
    override var title: CharSequence = ""
        set(value) { field = value; builder.setTitle(value) }
    override var message: CharSequence = ""
        set(value) { field = value; builder.setMessage(value) }
    override var isCancelable: Boolean = true
        set(value) { field = value; builder.setCancelable(value) }
    override var customView: View = View(ctx)
        set(value) { field = value; builder.setView(value) }

    override fun positiveButton(buttonText: String, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setPositiveButton(buttonText) { dialog, _ -> onClicked(dialog) }
    }
    override fun positiveButton(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit) =
        positiveButton(ctx.getString(buttonTextResource), onClicked)
    override fun negativeButton(buttonText: String, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setNegativeButton(buttonText) { dialog, _ -> onClicked(dialog) }
    }
    override fun negativeButton(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit) =
        negativeButton(ctx.getString(buttonTextResource), onClicked)
    override fun build(): AlertDialog = builder.create()
    override fun show(): AlertDialog = builder.show()
}


fun Context.alert(init: AlertBuilder<DialogInterface>.() -> Unit): AlertBuilder<DialogInterface> =
    AndroidAlertBuilder(this).apply(init)

fun Context.alert(message: CharSequence, title: CharSequence? = null,
                  init: (AlertBuilder<DialogInterface>.() -> Unit)? = null): AlertBuilder<DialogInterface> =
    AndroidAlertBuilder(this).apply {
        if (title != null) this.title = title
        this.message = message
        init?.invoke(this)
    }

fun <D : DialogInterface> Context.alert(factory: AlertBuilderFactory<D>, init: AlertBuilder<D>.() -> Unit): AlertBuilder<D> =
    factory(this).apply(init)

fun Fragment.alert(init: AlertBuilder<DialogInterface>.() -> Unit) = requireActivity().alert(init)

fun AlertBuilder<*>.okButton(handler: (dialog: DialogInterface) -> Unit) = positiveButton(android.R.string.ok, handler)

inline fun AlertBuilder<*>.customView(dsl: ViewManager.() -> Unit) {
    val container = FrameLayout(ctx)
    container.dsl()
    customView = container
}

fun Context.indeterminateProgressDialog(message: CharSequence? = null, title: CharSequence? = null,
                                        init: (ProgressDialog.() -> Unit)? = null): ProgressDialog =
    ProgressDialog(this).apply {
        isIndeterminate = true
        if (title != null) setTitle(title)
        if (message != null) setMessage(message)
        init?.invoke(this)
        show()
    }

fun Context.runOnUiThread(f: Context.() -> Unit) {
    if (Looper.getMainLooper() == Looper.myLooper()) f() else Handler(Looper.getMainLooper()).post { f() }
}

class AnkoAsyncContext<T>(val weakRef: java.lang.ref.WeakReference<T>)

private val backgroundExecutor = Executors.newCachedThreadPool()

/**
 * With no exceptionHandler given, this stub catches a task's throwable and drops it silently,
 * where Anko's default handler prints its stack trace.
 */
fun <T> T.doAsync(exceptionHandler: ((Throwable) -> Unit)? = null, task: AnkoAsyncContext<T>.() -> Unit): Future<Unit> {
    val context = AnkoAsyncContext(java.lang.ref.WeakReference(this))
    return backgroundExecutor.submit<Unit> {
        try { context.task() } catch (thr: Throwable) { exceptionHandler?.invoke(thr) }
    }
}

fun Context.dip(value: Int): Int = (value * resources.displayMetrics.density).toInt()
fun View.dip(value: Int): Int = context.dip(value)

/**
 * Reading padding gives the left padding in this stub, while Anko's padding has no usable getter
 * and reading it fails to compile.
 */
var View.padding: Int
    get() = paddingLeft
    set(value) = setPadding(value, value, value, value)


inline fun ViewManager.verticalLayout(init: LinearLayout.() -> Unit): LinearLayout =
    addView(LinearLayout(viewContext).apply { orientation = LinearLayout.VERTICAL }, init)
inline fun ViewManager.textView(init: TextView.() -> Unit): TextView = addView(TextView(viewContext), init)
inline fun ViewManager.editText(init: EditText.() -> Unit = {}): EditText = addView(EditText(viewContext), init)
inline fun ViewManager.button(init: Button.() -> Unit): Button = addView(Button(viewContext), init)

val ViewManager.viewContext: Context get() = (this as ViewGroup).context

inline fun <V : View> ViewManager.addView(view: V, init: V.() -> Unit): V {
    view.init()
    (this as ViewGroup).addView(view)
    return view
}
