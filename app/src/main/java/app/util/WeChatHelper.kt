/*
 * Builds WeChat OpenSDK requests for payment and for sharing a picture or a web link, and sends
 * each through an IWXAPI made by WXAPIFactory. shareWebpageFromUrl loads a drawable resource id as
 * a Bitmap via Glide and then hands it to shareWebpage. shareWebpage recompresses the image at low
 * JPEG quality and picks an image message or a link message by whether webUrl is empty. The single
 * helper is created lazily on the first getInstance call, inside a lock.
 */
package app.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.garsavia.framework.base.BaseApplication
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream

class WeChatHelper {

    companion object {
        private var instance: WeChatHelper? = null
        /**
         * The getter creates the helper on first read. The only read is inside the synchronized
         * getInstance.
         */
        private val weChatHelper: WeChatHelper?
            get() = instance ?: WeChatHelper().also { instance = it }

        fun getInstance(): WeChatHelper {
            synchronized(this) { return weChatHelper!! }
        }
    }

    private fun compressBitmap(bitmap: Bitmap): Bitmap? {
        val baos = ByteArrayOutputStream()
        // Quality 10 of 100 trades detail for far fewer bytes. Decoding gives a new Bitmap of the
        // same pixel size with JPEG artifacts, and decodeStream returns null when the data cannot
        // be decoded.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 10, baos)
        val isBm = ByteArrayInputStream(baos.toByteArray())
        return BitmapFactory.decodeStream(isBm, null, null)
    }

    fun sendWeChatPay(appId: String, partnerId: String, nonceStr: String, prepayId: String, sign: String, timestamp: String) {
        val context = BaseApplication.getContext()
        if (ValueUtil.isEmpty(context)) {
            return
        }
        // The API object is built with the appId passed in. The field values are copied unchanged
        // because sign has to match them.
        val msgApi = WXAPIFactory.createWXAPI(context, appId)
        val request = PayReq()
        request.appId = appId
        request.partnerId = partnerId
        request.prepayId = prepayId
        request.nonceStr = nonceStr
        request.timeStamp = timestamp
        request.packageValue = "Sign=WXPay"
        request.sign = sign
        // sendReq only hands the request to the WeChat app, and the payment outcome is not
        // returned from this method.
        msgApi.sendReq(request)
    }

    fun shareWebpage(bitmap: Bitmap, title: String, desc: String, webUrl: String, scene: Int) {
        val context = BaseApplication.getContext()
        val pic = compressBitmap(bitmap)!!

        val api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID")
        // The check runs before any message is built, and without WeChat the method only logs and
        // returns.
        if (!api.isWXAppInstalled) {
            LogHelper.log("您还没有安装微信")
            return
        }
        var req: SendMessageToWX.Req? = null
        // An empty webUrl sends the compressed bitmap itself as an image message. Otherwise it
        // sends a link card that uses the bitmap as its thumbnail.
        if (ValueUtil.isEmpty(webUrl)) {
            val imgObj = WXImageObject(pic)

            val msg = WXMediaMessage(imgObj)

            req = SendMessageToWX.Req()
            req.transaction = "webpage"
            req.message = msg
        } else {
            val webpage = WXWebpageObject()
            webpage.webpageUrl = webUrl

            val msg = WXMediaMessage(webpage)
            msg.title = title
            // setThumbImage stores the bitmap as thumbnail bytes, and the low-quality
            // recompression above keeps that data small.
            msg.setThumbImage(pic)
            msg.description = desc

            req = SendMessageToWX.Req()
            req.transaction = "webpage"
            req.message = msg
        }
        // scene is passed through unchanged to choose the target, for example
        // SendMessageToWX.Req.WXSceneSession or WXSceneTimeline.
        req.scene = scene
        //        调用api接口发送数据到微信
        api.sendReq(req)
    }

    fun shareWebpageFromUrl(title: String, desc: String, webUrl: String, id: Int, site: Int) {
        val context = BaseApplication.getContext()
        // The resource id serves both as the image source and as the placeholder. onResourceReady
        // fires once the bitmap is decoded, and site is then passed on as the share scene.
        Glide.with(context)
                .asBitmap()
                .load(id)
                .placeholder(id)
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap,
                                                 transition: com.bumptech.glide.request.transition.Transition<in Bitmap>?) {

                        shareWebpage(resource, title, desc, webUrl, site)
                    }
                })

    }
}
