/*
 * Drives the photo grids of the customer form and of the chat screen end to end. A tap on the
 * grid's last cell opens the picker dialog, and the chosen source's activity result is fed back
 * through Robolectric. assertShown then waits for the upload and checks both the server's bytes
 * and the grid. writeImage supplies the source file in both paths, and cell waits for a view
 * holder to be bound before returning its view. Permission checks go through the RuntimeGrants
 * shadow, so the screens see only what a test has granted through shadowOf(app).
 */
package com.garsavia.dtrcrm.ui.image

import android.Manifest.permission.CAMERA
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.garsavia.dtrcrm.R
import com.garsavia.dtrcrm.TestSupport
import com.garsavia.dtrcrm.TestSupport.click
import com.garsavia.dtrcrm.TestSupport.next
import com.garsavia.dtrcrm.TestSupport.text
import com.garsavia.dtrcrm.fragment.chat.ChatDetsilFragment
import com.garsavia.dtrcrm.ui.chat.AddChatActivity
import com.garsavia.dtrcrm.ui.customer.AddCustomerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.fakes.BaseCursor
import org.robolectric.shadows.ShadowApplicationPackageManager
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import java.io.File
import java.net.URL
import kotlin.random.Random

/** Photos in the customer form and in a chat record: pick, compress, upload, view, delete. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [PhotosTest.RuntimeGrants::class])
class PhotosTest {
    /** Robolectric's PackageManager grants the app all its manifest permissions; a device grants at run time. */
    @Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
    class RuntimeGrants : ShadowApplicationPackageManager() {
        /**
         * Answers from the application's own checkSelfPermission, so a permission counts as
         * granted only after a test grants it with shadowOf(app).grantPermissions. This is what
         * lets the denied path run at all.
         */
        @Implementation
        override fun checkPermission(permName: String, pkgName: String) = RuntimeEnvironment.getApplication().checkSelfPermission(permName)
    }

    private val app get() = RuntimeEnvironment.getApplication()

    /** A noisy 200x200 PNG, well above the 100 KB that Luban leaves alone. */
    private fun writeImage(file: File): File {
        // A fixed seed produces the same pixels, and so the same file size, on every run.
        val random = Random(7)
        // Or-ing in 0xff000000 sets every alpha byte to full, so all 40,000 pixels are opaque
        // noise that leaves PNG little to compress.
        val pixels = IntArray(200 * 200) { random.nextInt() or 0xff000000.toInt() }
        file.outputStream().use { Bitmap.createBitmap(pixels, 200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // 100 * 1024 is 102,400 bytes, and the file must be larger than that for the upload to go
        // through compression.
        assertTrue(file.length() > 100 * 1024)
        return file
    }

    private fun cell(grid: RecyclerView, position: Int): View {
        // RecyclerView binds holders during layout, so a position may have no holder until the
        // looper has run; idleUntil waits for one under the given label.
        TestSupport.idleUntil("grid cell $position") { grid.findViewHolderForAdapterPosition(position) != null }
        return grid.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Taps the grid's add cell and a button of the CameraPicDialog it opens. */
    private fun choose(grid: RecyclerView, button: Int) {
        // The add cell is always last: with one photo the count is 2 and the add cell sits at
        // position 1, as assertShown checks.
        cell(grid, grid.adapter!!.itemCount - 1).performClick()
        ShadowDialog.getLatestDialog().click(button)
    }

    /** The uploaded photo is in the grid, its bytes are on the server, compressed to JPEG. */
    private fun assertShown(grid: RecyclerView, urls: List<String>) {
        // urls is the screen's live list, so the wait ends as soon as the upload adds its first
        // URL.
        TestSupport.idleUntil("upload") { urls.isNotEmpty() }
        val bytes = URL(urls[0]).readBytes()
        // A JPEG stream begins with FF D8, so 0xD8 as the second byte shows the PNG source was
        // re-encoded as JPEG before upload.
        assertEquals(0xD8, bytes[1].toInt() and 0xff)
        // Cell 0 shows the photo with its delete button, and the add cell has moved to position 1.
        val photo = cell(grid, 0)
        assertEquals(View.VISIBLE, photo.findViewById<View>(R.id.im_image).visibility)
        assertEquals(View.VISIBLE, photo.findViewById<View>(R.id.im_del).visibility)
        assertEquals(View.VISIBLE, cell(grid, 1).findViewById<View>(R.id.tv_add).visibility)
    }

    @Test
    fun formAlbumPhotoAfterDeniedThenGrantedPermission() {
        TestSupport.signIn()
        val form = Robolectric.buildActivity(AddCustomerActivity::class.java).setup().get()
        // The form hosts its fields in a ChatDetsilFragment in frameLayout, and the grid and
        // imageList are read from that fragment.
        val fragment = form.supportFragmentManager.findFragmentById(R.id.frameLayout) as ChatDetsilFragment
        val grid = fragment.mRcvImage

        choose(grid, R.id.tv_album)
        // Nothing is granted yet, so the album button asks for storage permission instead of
        // opening the picker.
        val asked = shadowOf(form).lastRequestedPermission
        assertEquals(listOf(WRITE_EXTERNAL_STORAGE), asked.requestedPermissions.toList())
        form.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        // The shadow records the permission request itself as a started-for-result activity;
        // taking it here lets the assertNull show that no picker was opened after the denial.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(form).nextStartedActivityForResult.intent.action)
        assertNull(shadowOf(form).nextStartedActivityForResult)
        // The denial shows a tip dialog, and its confirm button opens the app's system settings
        // page through the application context.
        val tip = ShadowDialog.getLatestDialog()
        assertEquals("您未获取文件权限,您可到系统设置中开启", tip.text(R.id.tv_content))
        tip.click(R.id.tv_confirm)
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).nextStartedActivity.action)

        // With the grant in place, the same tap goes straight to the content picker.
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE)
        choose(grid, R.id.tv_album)
        val pick = shadowOf(form).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        val image = writeImage(File(app.cacheDir, "album.png"))
        val uri = Uri.parse("content://gallery/images/7")
        // The screen turns the returned content URI into a file path by querying the DATA column.
        // This cursor answers that column with the generated image's path and gives -1 for any
        // other column.
        shadowOf(app.contentResolver).setCursor(uri, object : BaseCursor() {
            override fun moveToFirst() = true
            override fun getColumnIndex(column: String) = if (column == MediaStore.Images.Media.DATA) 0 else -1
            override fun getString(index: Int) = image.path
            override fun close() {}
        })
        shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(uri))
        assertShown(grid, fragment.imageList)

        // Tapping the photo opens PlusImageActivity, which loads the image asynchronously, hence
        // the wait for a drawable.
        val photo = cell(grid, 0)
        photo.click(R.id.im_image)
        val viewer = form.next(PlusImageActivity::class.java)
        TestSupport.idleUntil("full view") { viewer.findViewById<ImageView>(R.id.im_image).drawable != null }

        // Deleting the only photo empties imageList and leaves just the add cell.
        photo.click(R.id.im_del)
        assertTrue(fragment.imageList.isEmpty())
        assertEquals(1, grid.adapter!!.itemCount)
    }

    @Test
    fun chatCameraPhoto() {
        TestSupport.signIn()
        // Both permissions are granted up front, so the camera button goes straight to the capture
        // intent.
        shadowOf(app).grantPermissions(CAMERA, WRITE_EXTERNAL_STORAGE)
        // Roots the public directories at external storage and creates DCIM/Camera there before
        // the chat screen starts.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath())
        File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera").mkdirs()
        val chat = Robolectric.buildActivity(AddChatActivity::class.java).setup().get()

        choose(chat.imageRecycler, R.id.tv_camera)
        val shot = shadowOf(chat).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.action)
        // The capture intent carries the URI the camera must write to. The test acts as the camera
        // by copying the image to that path, taken relative to external storage after /external/,
        // and then returns RESULT_OK with no data.
        val output = shot.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        val image = writeImage(File(app.cacheDir, "camera.png"))
        image.copyTo(File(Environment.getExternalStorageDirectory(), output.path!!.removePrefix("/external/")))
        shadowOf(chat).receiveResult(shot.intent, Activity.RESULT_OK, null)
        assertShown(chat.imageRecycler, chat.imagePaths)
    }
}
