/*
 * Picks, captures, locates, compresses and Base64-encodes images. Camera and gallery requests go
 * out through ActivityNavigator. On return, getPathFromIntent turns the picked content URI into a
 * file path by querying MediaStore or the downloads provider, while takePhoto has already returned
 * the path it asked the camera to write to. Those paths can go to compressImages, which runs Luban
 * into imageDir and reports through a PermissionCallback via CompressListener, or to
 * encodeToBase64. Every call fetches the application context from BaseApplication, and one shared
 * instance is reached through getInstance.
 */
package app.image

import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Base64
import androidx.core.content.FileProvider
import app.util.ActivityNavigator
import app.util.ListUtils
import app.util.Logger
import app.util.ValueUtil
import com.garsavia.framework.base.BaseApplication
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener
import java.io.File
import java.io.FileInputStream

class ImageUtil {
    companion object {
        private var instance: ImageUtil? = null;
        @Synchronized
        fun getInstance(): ImageUtil {
            return instance ?: ImageUtil().also { instance = it }
        }
    }



    /**
     * Receives Luban's per-file events for one compressImages call. Each successful output path is
     * appended to the shared paths list, and once that list is as long as the input list, the
     * whole list goes to the callback's onPermissionsDenied. Start maps to onGranted and an error
     * to onDenied. With three inputs, the third onSuccess makes the final call; if any file fails,
     * the counts never match and that call does not happen.
     */
    class CompressListener(
        private val paths: ArrayList<String>,
        private val list: List<*>,
        private val compressCallBack: PermissionCallback
    ) : OnCompressListener {
        override fun onError(e: Throwable?) {
            Logger.logMessage(e!!.message)
            if (!ValueUtil.isEmpty(compressCallBack)) {
                compressCallBack.onDenied()
            }
        }

        override fun onSuccess(file: File?) {
            paths.add(file!!.absolutePath)
            Logger.logTaggedMessage("ImageUtl", file.absolutePath)
            if (ListUtils.size(paths) == ListUtils.size(list)) {
                if (!ValueUtil.isEmpty(compressCallBack)) {
                    compressCallBack.onPermissionsDenied(
                        paths
                    )
                }
            }
        }

        override fun onStart() {
            if (!ValueUtil.isEmpty(compressCallBack)) {
                compressCallBack.onGranted()
            }
        }

    }

    /**
     * Reads the DATA column, a file path, from the first matching row; gives "" when there is no
     * cursor or no row, and closes the cursor either way.
     */
    private fun queryImagePath(uri: Uri, selection: String?): String {
        var imgPath = ""
        val application = BaseApplication.getContext()
        val projection = arrayOf(MediaStore.Images.Media.DATA)
        val cursor = application.contentResolver.query(uri, projection, selection, null, null)
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                imgPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA))
            }
            cursor.close()
        }
        return imgPath
    }

    /**
     * Starts Luban and returns at once, with results arriving through compressCallBack. Files of
     * 100 KB or less are not recompressed (ignoreBy takes kilobytes). If no application context is
     * available, nothing runs and the callback is never called.
     */
    fun <T> compressImages(list: List<T>, compressCallBack: PermissionCallback) {
        Logger.logTaggedMessage("ImageUtl", list.toString());
        val paths = ArrayList<String>()
        val application = BaseApplication.getContext()
        if (ValueUtil.isEmpty(application)) {
            return
        }
        Luban.with(application)
            .load(list)
            .ignoreBy(100)
            .setTargetDir(
                imageDir
            )
            .setCompressListener(
                CompressListener(
                    paths,
                    list,
                    compressCallBack
                )
            )
            .launch()
    }


    /**
     * Reads the file with a single read into a buffer sized by available() and encodes the bytes
     * actually read; DEFAULT flags insert line breaks every 76 characters. Any exception, such as
     * a missing file, gives "".
     */
    fun encodeToBase64(path: String): String {
        var result = ""
        try {
            FileInputStream(File(path)).use { inputFile ->
                val buffer = ByteArray(inputFile.available())
                val len = inputFile.read(buffer)
                Logger.logMessage("length$len")
                result = Base64.encodeToString(buffer, 0, len, android.util.Base64.DEFAULT)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            result = ""
        }
        return result
    }


    /**
     * 获取临时照相文件及路径
     *
     * @param path 文件名
     * @return 照相文件
     */
    fun getCameraFile(path: String): File {
        // Builds a File in the public DCIM/Camera folder without creating the folder or the file;
        // the camera app writes it.
        val storageDir = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DCIM
        )
        val dir =
            storageDir.absolutePath + File.separator.toString() + "Camera" + File.separator.toString()
        val destDir = File(dir)
        return File(destDir, path)
    }


    /**
     * 获取文件路径
     *
     * @param data intent
     * @return path
     */
    fun getPathFromIntent(data: Intent): String {
        var imagePath = ""
        val imageUri = data.data
        val application = BaseApplication.getContext()
        if (ValueUtil.isEmpty(application)) {
            return imagePath
        }
        Logger.logMessage(imageUri.toString())
        // Document URIs are resolved first; when that yields "", the URI is queried directly for
        // its DATA column. The !! throws if the result intent carries no URI.
        imagePath = getPathFromUri(imageUri!!, application)
        if (ValueUtil.isEmpty(imagePath)) {
            imagePath = queryImagePath(data.data!!, null)
        }
        return imagePath
    }


    /**
     * Resolves only document URIs. For the media provider, a document ID such as "image:42" splits
     * into type "image" and id "42", which becomes the selection "_id=42" against the matching
     * MediaStore collection; any other type returns "". For the downloads provider, the ID is
     * parsed as a number and appended to the public downloads URI, with a non-numeric ID becoming
     * 0. Everything else gives "".
     */
    fun getPathFromUri(uri: Uri, context: Context): String {
        var imagePath = ""
        Logger.logMessage("value" + DocumentsContract.isDocumentUri(context, uri))
        if (DocumentsContract.isDocumentUri(context, uri)) {
            val docId = DocumentsContract.getDocumentId(uri)
            if ("com.android.providers.media.documents" == uri.authority) {
                val split = docId.split(":")
                // An ID without a colon gives fewer than two parts and leaves the path empty.
                if (ListUtils.size(split) >= 2) {
                    val id = split[1]
                    val type = split[0]
                    Logger.logMessage("id:$id" + "type:" + type + "docId:" + docId)
                    val selection = MediaStore.Images.Media._ID + "=" + id
                    imagePath = when (type) {
                        "image" -> {
                            queryImagePath(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                selection
                            )
                        }
                        "video" -> {
                            queryImagePath(
                                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                selection
                            )
                        }
                        "audio" -> {
                            queryImagePath(
                                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                selection
                            )
                        }
                        else -> {
                            return imagePath
                        }
                    }
                }
            } else if ("com.android.providers.downloads.documents" == uri.authority) {
                val contentUri = ContentUris.withAppendedId(
                    Uri.parse("content://downloads/public_downloads"),
                    ValueUtil.parseLong(docId)
                )
                imagePath = queryImagePath(
                    contentUri,
                    null
                )
            } else if (TextUtils.equals(
                    "content",
                    uri.authority
                )
            ) {
                imagePath = queryImagePath(
                    uri,
                    null
                )
            }
        }
        return imagePath
    }

    fun getFileUri(file: File): Uri? {
        var uri: Uri? = null
        val context = BaseApplication.getContext()
        if (ValueUtil.isEmpty(context)) {
            return null
        }
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(
                context, context.packageName.toString() + ".fileprovider", file
            )
        } else {
            uri = Uri.fromFile(file);
        }
        return uri
    }

    /**
     * Gives the apk folder under the app's external files directory, creating it on first use. The
     * trailing slash lets file names be appended directly; "" without a context.
     */
    val apkDir: String
        get() {
            val context = BaseApplication.getContext()
            if (ValueUtil.isEmpty(context)) {
                return ""
            }
            val file = context.getExternalFilesDir(null)!!
            Logger.logMessage(file.absolutePath)
            val path = File(
                context.getExternalFilesDir(null),
                "apk"
            )
            if (!path.exists()) {
                path.mkdirs()
            }
            return path.absolutePath + "/"
        }


    /**
     * Same as apkDir, but for the image folder that compressImages uses as Luban's output
     * directory.
     */
    val imageDir: String
        get() {
            val context = BaseApplication.getContext()
            if (ValueUtil.isEmpty(context)) {
                return ""
            }
            val file = context.getExternalFilesDir(null)!!
            Logger.logMessage(file.absolutePath)
            val path = File(
                context.getExternalFilesDir(null),
                "image"
            )
            if (!path.exists()) {
                path.mkdirs()
            }
            return path.absolutePath + "/"
        }

    /**
     * 拍照
     *
     * @param activityOrFragment context
     * @param requestCode requestCode
     */
    fun takePhoto(activityOrFragment: Any, requestCode: Int): String {
        // With EXTRA_OUTPUT, the camera writes the image to that URI instead of returning it, so
        // the returned path is how the caller finds the photo when the request code comes back.
        // The name is the current time in milliseconds plus .png.
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        val file = getInstance().getCameraFile(
            System.currentTimeMillis().toString() + ".png"
        )
        if (ValueUtil.isEmpty(file)) {
            return ""
        }
        intent.putExtra(
            MediaStore.EXTRA_OUTPUT, getInstance().getFileUri(
                file
            )
        )
        ActivityNavigator.getInstance().startActivityForResult(activityOrFragment, intent, requestCode)
        return file.absolutePath
    }

    /**
     * 打开相册
     *
     * @param activityOrFragment 需要通过什么进行图片截取 context或者fragment
     * @param requestCode 请求标识
     */
    fun pickImage(activityOrFragment: Any, requestCode: Int) {
        // The chosen image comes back as a content URI in the result intent's data, which
        // getPathFromIntent turns into a path.
        val intent = Intent()
        intent.action = Intent.ACTION_GET_CONTENT
        intent.type = "image/*"
        ActivityNavigator.getInstance().startActivityForResult(activityOrFragment, intent, requestCode)
    }
}
