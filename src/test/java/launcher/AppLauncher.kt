/*
 * Launches the app's entry activity under Robolectric with native graphics on a 360x640dp xhdpi
 * screen, idles the main looper so posted work and dialogs run, then prints each window's visible
 * view tree and renders a PNG. The activity's decor view comes first; other window roots are found
 * by reflection on WindowManagerGlobal. Dialog windows are drawn over the activity's bitmap in
 * that order, each centred, with dimming where their flags ask for it.
 */
package launcher

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream

/**
 * Starts the app the way a launcher would: the Application from the merged manifest, then the
 * MAIN/LAUNCHER activity (or -Dapp.activity). Prints every window's view tree (ids, texts) and
 * writes a PNG of the screen with its dialogs. Not a test: RunApp.main runs it (README "Start").
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppLauncher {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        println("application: ${app.javaClass.name}")
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val name = System.getProperty("app.activity")
            ?: app.packageManager.queryIntentActivities(launcher, 0).first().activityInfo.name
        // visible() makes the activity visible so its decor view is laid out and has a size to
        // draw.
        val activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity::class.java)).setup().visible().get()
        shadowOf(Looper.getMainLooper()).idle()
        val screen = activity.window.decorView
        // The decor view also appears among the window roots; the identity filter drops it so it
        // is printed once and never drawn over itself.
        val roots = listOf(screen) + windowRoots().filter { it !== screen }
        roots.forEach { println("window:"); dump(it, 1) }
        val out = File(System.getProperty("app.screenshot", "target/app-screen.png"))
        // Bitmap.createBitmap rejects a zero width or height, so an unlaid-out view still gets a
        // 1x1 bitmap.
        val bmp = Bitmap.createBitmap(screen.width.coerceAtLeast(1), screen.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)
        screen.draw(canvas)
        // the other windows (dialogs) over it, centred, dimming what is behind as they ask
        roots.drop(1).filter { it.isShown }.forEach { w ->
            val lp = w.layoutParams as? WindowManager.LayoutParams
            if (lp != null && lp.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND != 0)
                // The alpha is dimAmount scaled to 0..255: a dimAmount of 0.6 paints black at
                // alpha 153 over everything drawn so far.
                canvas.drawColor(Color.argb((lp.dimAmount * 255).toInt(), 0, 0, 0))
            canvas.save()
            // At xhdpi the 360dp screen is 720px wide, so a 600px-wide dialog is shifted right by
            // (720 - 600) / 2 = 60px.
            canvas.translate((bmp.width - w.width) / 2f, (bmp.height - w.height) / 2f)
            w.draw(canvas)
            canvas.restore()
        }
        FileOutputStream(out).use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: ${out.absolutePath} (${bmp.width}x${bmp.height})")
    }

    /** the root views of all windows (activity and dialogs) */
    private fun windowRoots(): List<View> = runCatching {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val instance = global.getMethod("getInstance").invoke(null)
        @Suppress("UNCHECKED_CAST")
        val names = global.getMethod("getViewRootNames").invoke(instance) as Array<String>
        names.map { global.getMethod("getRootView", String::class.java).invoke(instance, it) as View }
    }.getOrDefault(emptyList())

    private fun dump(v: View, depth: Int) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (v.visibility != View.VISIBLE) return
        // getResourceEntryName throws for ids with no resource entry, such as generated ones;
        // runCatching turns that into no id.
        val id = if (v.id != View.NO_ID) runCatching { v.resources.getResourceEntryName(v.id) }.getOrNull() else null
        val text = (v as? TextView)?.text?.takeIf { it.isNotEmpty() }?.let { " \"$it\"" } ?: ""
        println("  ".repeat(depth) + v.javaClass.simpleName + (id?.let { " #$it" } ?: "") + text +
            " [${v.left},${v.top} ${v.width}x${v.height}]")
        if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), depth + 1)
    }
}
