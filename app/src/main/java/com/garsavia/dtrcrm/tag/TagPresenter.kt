/*
 * Presenter for requests that list, add, update and delete tags. Each method does nothing when no
 * view is attached; otherwise it gets an Observable from TagRepository and runs it through the
 * inherited execute. Every outcome first hides loading, then reports either the success data or
 * the ApiError under a fixed key. That key lets one view tell the four requests apart in
 * onRequestSuccess and onRequestError.
 */
package com.garsavia.dtrcrm.tag

import app.net.ApiError
import app.net.ResultCallback
import com.garsavia.dtrcrm.bean.tag.TagBean
import com.garsavia.framework.base.MvpPresenter
import com.garsavia.framework.base.MvpView
import com.garsavia.framework.response.BaseResponse

class TagPresenter<T:Any> : MvpPresenter<MvpView>() {
    
    /**
     * One repository per presenter; it holds no state, and each call builds its own service.
     */
    private val repository = TagRepository()
    
    fun loadTags() {
        if (!isViewAttached()) return
        
        val observable = repository.listTags()
        execute(observable, object : ResultCallback<BaseResponse<List<TagBean>>> {
            override fun onSuccess(response: BaseResponse<List<TagBean>>?) {
                view.hideLoading()
                // Forwards only the response's data list under "tagList"; the response is asserted
                // non-null.
                view.onRequestSuccess("tagList", response!!.data)
            }

            override fun onError(error: ApiError?) {
                view.hideLoading()
                view.onRequestError("tagList", error)
            }
        })
    }

    /**
     * The result key is "updateTag"; callers match on it to tell this result apart from add and
     * delete, which share the same BaseResponse<Any> shape.
     */
    fun updateTag(id: String, name: String) {
        if (!isViewAttached()) return
        
        val observable = repository.updateTag(id, name)
        execute(observable, object : ResultCallback<BaseResponse<Any>> {
            override fun onSuccess(response: BaseResponse<Any>?) {
                view.hideLoading()
                view.onRequestSuccess("updateTag", response!!.data)
            }

            override fun onError(error: ApiError?) {
                view.hideLoading()
                view.onRequestError("updateTag", error)
            }
        })
    }

    fun addTag(tagName: String) {
        if (!isViewAttached()) return
        
        val observable = repository.addTag(tagName)
        execute(observable, object : ResultCallback<BaseResponse<Any>> {
            override fun onSuccess(response: BaseResponse<Any>?) {
                view.hideLoading()
                view.onRequestSuccess("addTag", response!!.data)
            }

            override fun onError(error: ApiError?) {
                view.hideLoading()
                view.onRequestError("addTag", error)
            }
        })
    }

    fun deleteTag(id: String) {
        if (!isViewAttached()) return
        
        val observable = repository.deleteTag(id)
        execute(observable, object : ResultCallback<BaseResponse<Any>> {
            override fun onSuccess(response: BaseResponse<Any>?) {
                view.hideLoading()
                view.onRequestSuccess("deleteTag", response!!.data)
            }

            override fun onError(error: ApiError?) {
                view.hideLoading()
                view.onRequestError("deleteTag", error)
            }
        })
    }
}
