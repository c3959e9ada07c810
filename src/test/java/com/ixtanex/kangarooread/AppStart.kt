package com.ixtanex.kangarooread

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import com.ixtanex.kangarooread.testing.AppTest
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (see README): runs the manifest's launcher under Robolectric against the backend
 * stand-in serving the JSON folder named by -Dstart.data, lets the main looper settle, and writes
 * what the screen shows to target/start/screen.txt and target/start/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart : AppTest() {

    @Test
    fun start() {
        System.getProperty("start.data")?.let { dir ->
            File(dir).listFiles()?.forEach { it.copyTo(File(dataDir, it.name), true) }
        }
        val controller = Robolectric.buildActivity(MainV3Activity::class.java).setup()
        settle(3000)
        val decor = controller.get().window.decorView
        val out = File(System.getProperty("start.out", "target/start")).apply { mkdirs() }
        File(out, "screen.txt").writeText(visibleTexts(decor).joinToString("\n") + "\n")
        File(out, "requests.txt").writeText(backend.requests.joinToString("\n") { "${it.method} /${it.path}" } + "\n")
        File(out, "screen.png").outputStream().use { draw(decor).compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("start: " + File(out, "screen.txt").absolutePath)
    }

    private fun draw(view: View): Bitmap {
        val w = if (view.width > 0) view.width else 1080
        val h = if (view.height > 0) view.height else 1920
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }
}
