/*
 * Robolectric tests of MainActivity's profile tab, run against the local server with a freshly
 * signed-in account. They cover loading the profile and counts, copying the PC address, reloading
 * when the tab is shown again, renaming through TagDialog, opening pages and sharing. They also
 * check the state after a failed profile load, and picking, cropping and uploading an avatar.
 * Gallery answers the media queries for the picked image, so the pick and crop run without a real
 * gallery.
 */
package com.garsavia.dtrcrm.fragment

import android.app.Activity
import android.content.ClipboardManager
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.view.View
import android.webkit.WebView
import com.garsavia.dtrcrm.R
import com.garsavia.dtrcrm.TestSupport
import com.garsavia.dtrcrm.TestSupport.click
import com.garsavia.dtrcrm.TestSupport.next
import com.garsavia.dtrcrm.TestSupport.openMain
import com.garsavia.dtrcrm.TestSupport.text
import com.garsavia.dtrcrm.TestSupport.toastShows
import com.garsavia.dtrcrm.TestSupport.type
import com.garsavia.dtrcrm.dialog.TagDialog
import com.garsavia.dtrcrm.ui.CommonWebViewActivity
import com.garsavia.dtrcrm.ui.MainActivity
import com.garsavia.dtrcrm.ui.vip.VipActivity
import com.garsavia.dtrcrm.util2.SessionPrefs
import com.yalantis.ucrop.UCropActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** The profile tab of the main screen against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class MineFragmentTest {

    private fun openTab(): Pair<MainActivity, View> {
        val main = openMain(R.id.ll_tab_mine)
        // Looked up by its "我的" tag; requireView throws if the fragment has no view yet.
        return main to (main.supportFragmentManager.findFragmentByTag("我的") as MineFragment).requireView()
    }

    @Test
    fun showsProfileAndSummaryChangesNicknameCopiesPcAddressOpensPagesAndShares() {
        val token = TestSupport.signIn()
        TestSupport.post("customers/add", mapOf("real_name" to "王五"), token)
        val (main, v) = openTab()
        // 小多宝宝 is the name a new account shows, and the one added customer makes the total 1.
        TestSupport.idleUntil("profile and summary") { v.text(R.id.tv_name) == "小多宝宝" && v.text(R.id.tv_total_customer) == "1" }
        assertEquals("1", v.text(R.id.tv_current_newMember))
        // A new account has no membership, so the open row shows and the renew row stays hidden.
        assertEquals(View.VISIBLE, v.findViewById<View>(R.id.rl_vip_open).visibility)
        assertEquals(View.GONE, v.findViewById<View>(R.id.rl_vip_renew).visibility)

        // The PC address row copies the address.
        val web = "http://127.0.0.1:${TestSupport.port}/web/"
        // The row shows the web address built from the server port, and a click copies only the
        // bare address, without the leading label.
        assertEquals("电脑端访问 $web", v.text(R.id.tv_pc))
        v.click(R.id.tv_pc)
        val clip = main.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(web, clip.primaryClip!!.getItemAt(0).text)
        toastShows("已复制到剪切板")

        // Shown again, the tab reloads the counts.
        TestSupport.post("customers/add", mapOf("real_name" to "赵六"), token)
        // Tapping home and then mine hides the profile tab and shows it again.
        main.click(R.id.ll_tab_home)
        main.click(R.id.ll_tab_mine)
        TestSupport.idleUntil("summary reloaded") { v.text(R.id.tv_total_customer) == "2" }

        // The nickname changes through the dialog and on the server.
        v.click(R.id.tv_name)
        val dialog = ShadowDialog.getLatestDialog() as TagDialog
        dialog.type(R.id.et_tagName, "小王")
        dialog.click(R.id.tv_confirm)
        TestSupport.idleUntil("new nickname") { v.text(R.id.tv_name) == "小王" }
        // user/info confirms that the server stored the new nickname, not just the screen.
        assertEquals("小王", TestSupport.post("user/info", mapOf(), token).getAsJsonObject("data").get("nickname").asString)

        // 用户协议 opens the web page screen.
        v.click(R.id.tv_agreement)
        // next consumes the intent that the click started and builds that activity with it.
        val page = main.next(CommonWebViewActivity::class.java)
        assertEquals("用户协议", page.text(R.id.tv_title))
        assertEquals(main.getString(R.string.url_agreement), shadowOf(page.findViewById<WebView>(R.id.webview)).lastLoadedUrl)

        // Share loads the launcher icon and finds no WeChat.
        v.click(R.id.rl_share)
        toastShows("您还没有安装微信")

        // The member badge opens the VIP page as 开通会员 does.
        v.click(R.id.im_member)
        assertEquals(VipActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun nameTapAfterTheProfileFailedToLoadOpensAnEmptyNameDialog() {
        // Reading port starts the server and sets the API URL before the app first reads it.
        TestSupport.port
        // An invalid token makes the profile request fail with the re-login toast.
        SessionPrefs.setToken("expired")
        val (_, v) = openTab()
        toastShows("登录已失效，请重新登录")
        v.click(R.id.tv_name)
        // With no profile loaded, the name field starts empty.
        assertEquals("", (ShadowDialog.getLatestDialog() as TagDialog).text(R.id.et_tagName))
    }

    /** The gallery's side of a pick: the media provider answers the picked image's path and bytes. */
    class Gallery : ContentProvider() {
        override fun onCreate() = true
        /**
         * Each query returns one row whose DATA column is picked's path, openFile opens picked
         * read-only, and the write methods change nothing.
         */
        override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?) =
            MatrixCursor(arrayOf(MediaStore.Images.Media.DATA)).apply { addRow(arrayOf(picked.path)) }
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
            ParcelFileDescriptor.open(picked, ParcelFileDescriptor.MODE_READ_ONLY)
        override fun getType(uri: Uri) = "image/png"
        override fun insert(uri: Uri, v: ContentValues?) = null
        override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
        /**
         * The test must set this before the pick, since every query and openFile call reads it.
         */
        companion object { lateinit var picked: File }
    }

    @Test
    fun avatarIsPickedCroppedSquareCompressedUploadedAndShown() {
        val token = TestSupport.signIn()
        val (main, v) = openTab()
        TestSupport.idleUntil("profile") { v.text(R.id.tv_name) == "小多宝宝" }
        Gallery.picked = File.createTempFile("picked", ".png").apply {
            // A 60 by 40 PNG, so a square crop of it is 40 by 40.
            outputStream().use { Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        // Registered under the media authority, so content URIs with that authority resolve to
        // Gallery.
        Robolectric.setupContentProvider(Gallery::class.java, "media")

        v.click(R.id.im_avatar)
        val pick = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_GET_CONTENT, pick.action)
        // The pick result points into media, which the app then reads through Gallery.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/external/images/media/7")))
        val cropping = shadowOf(main).nextStartedActivity
        // Building the crop activity runs the crop on the picked image, and its result intent is
        // fed back as if the crop screen had returned.
        val crop = Robolectric.buildActivity(UCropActivity::class.java, cropping).setup().get()
        // Closing its streams needs --add-opens=java.base/java.io=ALL-UNNAMED on Java 17.
        assertEquals("crop result", Activity.RESULT_OK, shadowOf(crop).resultCode)
        shadowOf(main).receiveResult(cropping, Activity.RESULT_OK, shadowOf(crop).resultIntent)

        // Compressed, uploaded and written to the profile; the tab reloads it.
        val files = "http://127.0.0.1:${TestSupport.port}/files/"
        val mine = main.supportFragmentManager.findFragmentByTag("我的") as MineFragment
        // The avatar URL points into the server's files path once the upload and the profile
        // reload are done.
        TestSupport.idleUntil("avatar reloaded") { mine.user!!.avatar.startsWith(files) }
        assertEquals(mine.user!!.avatar, TestSupport.post("user/info", mapOf(), token).getAsJsonObject("data").get("avatar").asString)
        val square = java.net.URL(mine.user!!.avatar).readBytes()
        val bitmap = BitmapFactory.decodeByteArray(square, 0, square.size)
        // Downloaded and decoded, the avatar is 40 by 40: a square on the shorter side of the 60
        // by 40 image.
        assertEquals(40 to 40, bitmap.width to bitmap.height)
    }
}
